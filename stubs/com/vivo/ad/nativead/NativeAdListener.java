// Stand-in for vivo's ad SDK: the listener of native ads.
package com.vivo.ad.nativead;

import com.vivo.ad.model.AdError;

import java.util.List;

public interface NativeAdListener {
    void onADLoaded(List<NativeResponse> nativeResponses);

    void onNoAD(AdError adError);
}
