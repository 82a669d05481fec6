// Stand-in for vivo's ad SDK: native ads come from the list that a caller (test or example) fills;
// while it is null there is no ad.
package com.vivo.mobilead.nativead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;

import java.util.List;

public class VivoNativeAd {
    public static List<NativeResponse> ads;
    private final String posId;
    private final NativeAdListener listener;

    public VivoNativeAd(Activity activity, String posId, NativeAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
        final List<NativeResponse> loaded = ads;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loaded == null) {
                    listener.onNoAD(new AdError("no ad for " + posId));
                } else {
                    listener.onADLoaded(loaded);
                }
            }
        });
    }
}
