// Stand-in for vivo's ad SDK: a banner whose container is empty until the ad arrives on the main
// thread as a small word; a tap on it closes the banner. A test may set the ad to be there at once,
// or the view to be given only once the ad is in it.
package com.vivo.mobilead.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.mobilead.listener.IAdListener;

public class VivoBannerAd {
    public static boolean preloaded;
    public static boolean viewLater;
    private final FrameLayout adView;
    private int refresh;

    public VivoBannerAd(Activity activity, String posId, final IAdListener listener) {
        adView = new FrameLayout(activity);
        final TextView ad = new TextView(activity);
        ad.setText("横幅广告 " + posId + " ×");
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClosed();
            }
        });
        if (preloaded) {
            adView.addView(ad);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad.getParent() == null) {
                    adView.addView(ad);
                }
                listener.onAdReady();
            }
        });
    }

    public void setRefresh(int seconds) {
        refresh = seconds;
    }

    public View getAdView() {
        return viewLater && adView.getChildCount() == 0 ? null : adView;
    }

    public void destroy() {
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }
}
