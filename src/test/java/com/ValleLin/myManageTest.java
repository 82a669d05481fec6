/*
 * Tests of myManage's banner, interstitial and exit calls on a fresh UnityPlayerActivity built
 * before each test. Messages to Unity are checked through the "Unity" log tag. The banner flags on
 * VivoBannerAd are static, so they are reset after each test. show tells whether a call opened a
 * dialog by comparing the latest dialog before and after.
 */
package com.ValleLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.mtkj.cjyxcsdzz.vivo.UnityPlayerActivity;
import com.vivo.mobilead.banner.VivoBannerAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class myManageTest {
    private UnityPlayerActivity game;
    private myManage manage;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        manage = myManage.newMyManage();
        manage.start(game);
    }

    @After
    public void defaultBanner() {
        // Static flags would otherwise keep one test's banner mode in the next.
        VivoBannerAd.preloaded = false;
        VivoBannerAd.viewLater = false;
    }

    /** Shows the ad of the given type and returns the dialog it opened, or null. */
    private AlertDialog show(int adType) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        manage.showAd(adType);
        ShadowLooper.idleMainLooper();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // An identity comparison: null means the call opened no new dialog.
        return shown == before ? null : shown;
    }

    @Test
    public void bannerShowsAtTheBottomAfterTenSecondsAndClosingSendsToBanner() throws Exception {
        manage.showAd(1);
        ShadowLooper.idleMainLooper();
        ViewGroup content = game.findViewById(android.R.id.content);
        View banner = content.getChildAt(content.getChildCount() - 1);
        // The banner is added at once but stays hidden until its ten-second pass.
        assertEquals(View.GONE, banner.getVisibility());

        NativeAdActivityTest.waitAndIdle(10200);
        DisplayMetrics dm = game.getResources().getDisplayMetrics();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // An unspecified measure gives the banner's natural size, since nothing here lays it out.
        // It must then be centred, x = widthPixels/2 - width/2, and flush with the bottom, y =
        // heightPixels - height.
        int natural = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        banner.measure(natural, natural);
        assertTrue(banner.getMeasuredHeight() > 0);
        assertEquals(dm.widthPixels / 2 - banner.getMeasuredWidth() / 2, banner.getX(), 0.5f);
        assertEquals(dm.heightPixels - banner.getMeasuredHeight(), banner.getY(), 0.5f);

        ((ViewGroup) banner).getChildAt(0).performClick();
        // A tap on the ad closes the banner, which sends toBanner to Unity and removes the banner
        // from the content view.
        assertTrue(NativeAdActivityTest.logs("Unity").contains("AdManage.toBanner()"));
        assertNull(banner.getParent());
    }

    @Test
    public void bannerClosedBeforeItsTenSecondPassStaysClosed() throws Exception {
        manage.showAd(1);
        ShadowLooper.idleMainLooper();
        ViewGroup content = game.findViewById(android.R.id.content);
        ViewGroup banner = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        // Closing before the ten seconds pass must not let that pass put the banner back.
        banner.getChildAt(0).performClick();

        NativeAdActivityTest.waitAndIdle(10200);
        assertNull(banner.getParent());
    }

    @Test
    public void measuredBannerShowsAtOnceAndALaterViewIsAddedByTheTenSecondPass() throws Exception {
        // With the ad already in the container, the banner is visible at once, without idling.
        VivoBannerAd.preloaded = true;
        manage.showAd(1);
        ViewGroup content = game.findViewById(android.R.id.content);
        View measured = content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, measured.getVisibility());

        VivoBannerAd.preloaded = false;
        // With viewLater the banner's view is null until the ad arrives. The ten-second pass must
        // then add the view as a new last child.
        VivoBannerAd.viewLater = true;
        manage.showAd(1);
        NativeAdActivityTest.waitAndIdle(10200);
        View later = content.getChildAt(content.getChildCount() - 1);
        assertNotSame(measured, later);
        assertEquals(View.VISIBLE, later.getVisibility());
    }

    @Test
    public void interstitialOneOpensTheExitDialogOnlyForTypeTwo() {
        // Closing the type-2 interstitial sends toAdCancel and opens a new dialog.
        AlertDialog ad = show(2);
        assertTrue(ad.isShowing());
        ad.dismiss();
        ShadowLooper.idleMainLooper();
        assertNotSame(ad, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(NativeAdActivityTest.logs("Unity").contains("AdManage.toAdCancel()"));

        // Types 3 and 4 close without any further dialog.
        for (int adType : new int[]{3, 4}) {
            ad = show(adType);
            assertTrue(ad.isShowing());
            ad.dismiss();
            ShadowLooper.idleMainLooper();
            assertSame(ad, ShadowAlertDialog.getLatestAlertDialog());
        }
        assertFalse(game.isFinishing());
    }

    @Test
    public void exitSendsToAdCancelAndOnlyConfirmFinishesTheGame() {
        manage.exit();
        // exit sends exactly one message to Unity before the player answers.
        assertEquals("[AdManage.toAdCancel()]", NativeAdActivityTest.logs("Unity").toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The negative button keeps the game running, while the positive one below finishes it.
        assertFalse(game.isFinishing());

        manage.exit();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(game.isFinishing());
    }
}
