/*
 * Walks one session and prints what happens instead of asserting. An ad-holding launch screen
 * hands over to the game, then come the banner, three interstitial calls, a cancelled exit dialog,
 * a pay against a local trade server, and a confirmed exit. It reuses the launch, wait and toast
 * helpers of NativeAdActivityTest and PayTest. Each step idles the main looper before reading
 * views or dialogs, because the ad answers are posted there.
 */
package com.ValleLin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mtkj.cjyxcsdzz.vivo.UnityPlayerActivity;
import com.vivo.sdkplugin.R;
import com.vivo.trade.VivoTradeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/**
 * The start: Android launches the app, the player grants the permissions, and the game's Unity
 * script (object AdManage) then calls myManage. Run with mvn -B -ntp test -Dtest=UnityHostExample.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        // Sends log lines to standard output, so the messages to Unity and the ad reports appear
        // among the printed steps.
        ShadowLog.stream = System.out;
        NativeAdActivity launch = NativeAdActivityTest.launch(
                Collections.singletonList(NativeAdActivityTest.ad(2, null, 0)), true);
        TextView title = launch.findViewById(R.drawable.vivo_common_dlg_neutral_btn_bg_n);
        System.out.println("launch screen shows ad: " + title.getText());
        Intent next;
        // Polls every 200 ms with no limit. If the launch screen never starts the game, the run
        // does not end.
        while ((next = Shadows.shadowOf(launch).getNextStartedActivity()) == null) {
            NativeAdActivityTest.waitAndIdle(200);
        }
        System.out.println("started " + next.getComponent().getClassName());
        // Builds the game from the intent the launch screen started.
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class, next).setup().get();

        myManage manage = myManage.newMyManage();
        manage.start(game);
        manage.showAd(1);
        ShadowLooper.idleMainLooper();
        ViewGroup content = game.findViewById(android.R.id.content);
        // The banner is taken as the last child added to the content view.
        View banner = content.getChildAt(content.getChildCount() - 1);
        System.out.println("banner added, visible: " + (banner.getVisibility() == View.VISIBLE));
        // 10200 ms is past the banner's ten-second pass, after which it has been moved and made
        // visible.
        NativeAdActivityTest.waitAndIdle(10200);
        System.out.println("banner after 10 s at x=" + banner.getX() + " y=" + banner.getY()
                + ", visible: " + (banner.getVisibility() == View.VISIBLE));

        // Type 2 comes last because closing it opens the exit dialog, which must be the latest
        // dialog when answerExit runs.
        for (int adType : new int[]{3, 4, 2}) {
            manage.showAd(adType);
            ShadowLooper.idleMainLooper();
            dismiss("showAd(" + adType + ")");
        }
        answerExit(DialogInterface.BUTTON_NEGATIVE, game);

        // Started with the same app key the order is signed with, so the server accepts the order.
        VivoTradeServer trade = new VivoTradeServer(sdkId.appKey);
        System.setProperty("vivo.trade.url", trade.tradeUrl());
        manage.pay("player-openId");
        System.out.println("pay toast: " + PayTest.awaitToast());
        trade.stop();

        manage.exit();
        ShadowLooper.idleMainLooper();
        // This time the player confirms, and the game finishes.
        answerExit(DialogInterface.BUTTON_POSITIVE, game);
    }

    private static void dismiss(String call) {
        // Takes the latest dialog, so this must be called right after the call that opened it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println(call + " shows dialog: " + Shadows.shadowOf(dialog).getMessage() + "; player closes it");
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
    }

    private static void answerExit(int button, UnityPlayerActivity game) {
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("exit dialog: " + Shadows.shadowOf(exit).getMessage() + "; player taps "
                + exit.getButton(button).getText());
        // Clicking the button runs the listener the dialog set for it.
        exit.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        System.out.println("game finishing: " + game.isFinishing());
    }
}
