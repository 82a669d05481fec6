// Stand-in for vivo's union SDK: a plain exit dialog, and a billing stand-in whose pay screen
// answers unpaid unless a test's own call has set it to pay.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

public class VivoUnionSDK {
    private static boolean paid;

    /** For tests only: what the next pay screens answer. */
    public static void setPaid(boolean pays) {
        paid = pays;
    }

    public static void exit(Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitConfirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitCancel();
                    }
                })
                .show();
    }

    public static void pay(Activity activity, VivoPayInfo info, VivoPayCallback callback) {
        Log.i("VivoUnionSDK", "pay screen: accessKey=" + info.accessKey + " orderNumber="
                + info.transNo + " openId=" + info.uid + " paid=" + paid);
        callback.onVivoPayResult(info.transNo, paid, paid ? "paid" : "unpaid");
    }
}
