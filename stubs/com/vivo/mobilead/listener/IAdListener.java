// Stand-in for vivo's ad SDK: the listener of banner and interstitial ads.
package com.vivo.mobilead.listener;

import com.vivo.mobilead.model.VivoAdError;

public interface IAdListener {
    void onAdShow();

    void onAdFailed(VivoAdError errorCode);

    void onAdReady();

    void onAdClick();

    void onAdClosed();
}
