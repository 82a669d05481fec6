// Stand-in for vivo's ad SDK: an interstitial that is ready at once and shows as a plain dialog.
package com.vivo.mobilead.interstitial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.vivo.mobilead.listener.IAdListener;

public class VivoInterstialAd {
    private final Activity activity;
    private final String posId;
    private final IAdListener listener;

    public VivoInterstialAd(Activity activity, String posId, IAdListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdReady();
            }
        });
    }

    public void showAd() {
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("插屏广告 " + posId).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onAdClosed();
            }
        });
        dialog.show();
        listener.onAdShow();
    }
}
