/*
 * Tests of NativeAdActivity run under Robolectric: each test puts the ads a load should return in
 * the static VivoNativeAd.ads (null means no ad) and launches the activity from the app's launch
 * intent. It then idles the main looper so the posted load callback runs. Assertions check which
 * views show, the reports logged under the tag "NativeResponse", the toasts, and whether the
 * activity starts UnityPlayerActivity and finishes. The helpers launch, ad, waitAndIdle,
 * openedGame and logs are package-level statics that the other test classes reuse.
 */
package com.ValleLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.mtkj.cjyxcsdzz.vivo.UnityPlayerActivity;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.VivoNativeAd;
import com.vivo.sdkplugin.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdActivityTest {
    /**
     * The two permissions the activity is expected to request. The permission test compares the
     * requested array to this list in order.
     */
    private static final String[] PERMISSIONS =
            {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @After
    public void clearAds() {
        // ads is static, so without this reset a list set by one test would be handed to the loads
        // of the next.
        VivoNativeAd.ads = null;
    }

    /** Starts the launcher the way Android does, the stand-in holding the given ads. */
    static NativeAdActivity launch(List<NativeResponse> ads, boolean granted) {
        // Set before the activity is built, because the load reads the list when it is called, not
        // when its callback runs.
        VivoNativeAd.ads = ads;
        Application app = RuntimeEnvironment.getApplication();
        // Permissions must be granted before setup. With none granted, the permission test shows
        // that the activity asks for them instead of loading.
        if (granted) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume on this thread.
        NativeAdActivity activity = Robolectric.buildActivity(NativeAdActivity.class, launcher).setup().get();
        // Runs the load answer that VivoNativeAd posts to the main looper, so the ad views are
        // filled when launch returns.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Title, description and icon are fixed and there is no logo. Type 1 with an image URL gives
     * the web container, type 2 gives the app-download layout, status 0 gives the install
     * background, and statuses 1 and 5 give the detail background.
     */
    static NativeResponse ad(int type, String imgUrl, int status) {
        return new NativeResponse(type, "游戏标题", "游戏描述", "https://ad.example/icon.png", imgUrl, null, status);
    }

    /**
     * Sleeps the real thread and then runs whatever the main looper has queued. Delayed work is
     * therefore only checked after this call, not during the sleep.
     */
    static void waitAndIdle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        ShadowLooper.idleMainLooper();
    }

    static boolean openedGame(Activity activity) {
        // getNextStartedActivity consumes the intent. A second call returns null unless another
        // start happened, which the no-ad test relies on.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(UnityPlayerActivity.class.getName())
                && activity.isFinishing();
    }

    /** The messages logged under the tag: the stand-ins' reports. */
    static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    private static int background(View v) {
        // Compares by the resource the background was inflated from, so assertions can use
        // R.drawable ids instead of drawable objects.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void shownAdLeadsToTheGameAfterFiveSeconds() throws Exception {
        // A type-2 ad with no image and permissions granted is shown as soon as launch returns.
        NativeAdActivity activity = launch(Collections.singletonList(ad(2, null, 0)), true);

        TextView title = activity.findViewById(R.drawable.vivo_common_dlg_neutral_btn_bg_n);
        assertEquals("游戏标题", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        // Right after the load the launch screen is still up.
        assertFalse(openedGame(activity));

        // 5200 ms leaves a 200 ms margin past the five seconds.
        waitAndIdle(5200);
        assertTrue(openedGame(activity));
    }

    @Test
    public void permissionsLoadTheAdWhenGrantedAndOpenSettingsWhenRefused() {
        // Without permissions the activity requests both, and the web container stays hidden until
        // they are answered.
        NativeAdActivity activity = launch(Collections.singletonList(ad(1, null, 0)), false);
        assertEquals(Arrays.asList(PERMISSIONS),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertEquals(View.GONE, activity.findViewById(R.drawable.vivo_common_dlg_positive_btn_bg_n).getVisibility());

        // Two results of 0 (PERMISSION_GRANTED) make the activity load the ad. The idle runs the
        // posted load answer.
        activity.onRequestPermissionsResult(1024, PERMISSIONS, new int[]{0, 0});
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.drawable.vivo_common_dlg_positive_btn_bg_n).getVisibility());

        // A single denied result among the two is enough for the refusal path.
        NativeAdActivity refused = launch(Collections.singletonList(ad(1, null, 0)), false);
        refused.onRequestPermissionsResult(1024, PERMISSIONS, new int[]{0, PackageManager.PERMISSION_DENIED});
        assertEquals("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(refused).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data is "package:" plus the app's package, so the settings page opened is this app's
        // details page.
        assertEquals("package:com.mtkj.cjyxcsdzz.vivo", settings.getDataString());
        assertTrue(refused.isFinishing());
    }

    @Test
    public void webSiteAdShowsItsContainerAndReportsExposureAndClicks() {
        // Type 1 with an image URL selects the web layout, and the app-download container must
        // stay hidden.
        NativeAdActivity activity = launch(Collections.singletonList(ad(1, "https://ad.example/big.png", 0)), true);
        View web = activity.findViewById(R.drawable.vivo_common_dlg_positive_btn_bg_n);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.drawable.vivo_common_dlg_negative_btn_selector).getVisibility());

        web.performClick();
        // Exposure is logged at load, before the tap, and both reports carry the container's id.
        assertEquals(Arrays.asList("onExposured " + web.getId(), "onClicked " + web.getId()), logs("NativeResponse"));
    }

    @Test
    public void appDownloadAdShowsTextsOrBigImageAndStatusBackground() {
        // Type 2 without an image shows the text variant. The big image stays hidden and status 0
        // picks the install background.
        NativeAdActivity texts = launch(Collections.singletonList(ad(2, null, 0)), true);
        View container = texts.findViewById(R.drawable.vivo_common_dlg_negative_btn_selector);
        View bigImage = texts.findViewById(R.drawable.vivo_common_dialog_delete_selector);
        View install = texts.findViewById(R.drawable.vivo_common_dlg_neutral_btn_selector);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.GONE, texts.findViewById(R.drawable.vivo_common_dlg_positive_btn_bg_n).getVisibility());
        assertEquals("游戏描述", ((TextView) texts.findViewById(R.drawable.vivo_common_dlg_negative_btn_bg_n)).getText().toString());
        assertEquals(View.GONE, bigImage.getVisibility());
        assertEquals(com.mtkj.cjyxcsdzz.vivo.R.drawable.bg_install_btn, background(install));

        // fitWidget: the five widgets are visible and centred on the quarter-width line.
        int quarter = texts.getResources().getDisplayMetrics().widthPixels / 4;
        float density = texts.getResources().getDisplayMetrics().density;
        int[] widgets = {R.drawable.vivo_common_dlg_negative_btn_bg_p, R.drawable.vivo_common_dialog_bg, R.drawable.vivo_common_dlg_neutral_btn_selector};
        float[] widths = {43 * density, 53 * density, 95 * density};
        // Under Robolectric a view may not be laid out, so a zero width falls back to the dp width
        // given for it. For example, on a display 320 px wide at density 1, quarter is 80 and the
        // 43-wide widget must sit at x = 80 - 21.5 = 58.5.
        for (int i = 0; i < widgets.length; i++) {
            View w = texts.findViewById(widgets[i]);
            float width = w.getWidth() == 0 ? widths[i] : w.getWidth();
            assertEquals(View.VISIBLE, w.getVisibility());
            assertEquals(quarter - width / 2, w.getX(), 0.01f);
        }
        TextView desc = texts.findViewById(R.drawable.vivo_common_dlg_negative_btn_bg_n);
        // The description's expected x uses its own width expression rather than a measured width.
        assertEquals(quarter - 4 * 12.67f * density / 2, desc.getX(), 0.01f);

        container.performClick();
        install.performClick();
        // The container gets an exposure and a click, while the install button's tap adds only a
        // click and no exposure of its own.
        assertEquals(Arrays.asList("onExposured " + container.getId(), "onClicked " + container.getId(),
                "onClicked " + install.getId()), logs("NativeResponse"));

        // Type 2 with an image URL and status 1 shows the big image. The view that held the title
        // is then empty, and the button gets the detail background.
        NativeAdActivity image = launch(Collections.singletonList(ad(2, "https://ad.example/big.png", 1)), true);
        bigImage = image.findViewById(R.drawable.vivo_common_dialog_delete_selector);
        assertEquals(View.VISIBLE, bigImage.getVisibility());
        assertEquals("", ((TextView) image.findViewById(R.drawable.vivo_common_dlg_neutral_btn_bg_n)).getText().toString());
        assertEquals(com.mtkj.cjyxcsdzz.vivo.R.drawable.bg_detail_btn,
                background(image.findViewById(R.drawable.vivo_common_dlg_neutral_btn_selector)));
        bigImage.performClick();
        assertTrue(logs("NativeResponse").contains("onClicked " + bigImage.getId()));

        // Status 5 also maps to the detail background. Only statuses 0, 1 and 5 are checked.
        NativeAdActivity other = launch(Collections.singletonList(ad(2, null, 5)), true);
        assertEquals(com.mtkj.cjyxcsdzz.vivo.R.drawable.bg_detail_btn,
                background(other.findViewById(R.drawable.vivo_common_dlg_neutral_btn_selector)));
    }

    @Test
    public void emptyListShowsToastAndOpensTheGame() {
        // An empty list, unlike null, gives a toast and opens the game at once, with no wait.
        NativeAdActivity activity = launch(new ArrayList<NativeResponse>(), true);
        assertEquals("没有广告资源返回", ShadowToast.getTextOfLatestToast());
        assertTrue(openedGame(activity));
    }

    @Test
    public void noAdRetriesOnceThenOpensTheGame() throws Exception {
        // A null list makes the load answer onNoAD.
        NativeAdActivity activity = launch(null, true);
        assertFalse(openedGame(activity));

        // The list is still null, so after 1300 ms the second load has also found no ad and the
        // game is open.
        waitAndIdle(1300);
        assertTrue(openedGame(activity));
        // The first load's 5-second timer opens no second game.
        waitAndIdle(4000);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backgroundClicksOnlyOnceLoadedAndCloseOpensTheGame() {
        NativeAdActivity activity = launch(null, true);
        View root = activity.findViewById(android.R.id.content);
        // Before any ad is loaded, a background tap reports nothing.
        activity.onClickBg(root);
        assertTrue(logs("NativeResponse").isEmpty());

        // Calling onADLoaded directly gives the activity an ad without a new launch. The next
        // background tap is then reported with the root's id.
        activity.onADLoaded(Collections.singletonList(ad(1, null, 0)));
        activity.onClickBg(root);
        assertTrue(logs("NativeResponse").contains("onClicked " + root.getId()));

        // close opens the game and finishes the launch screen.
        activity.close(root);
        assertTrue(openedGame(activity));
    }
}
