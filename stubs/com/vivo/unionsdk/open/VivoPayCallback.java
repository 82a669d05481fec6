// Stand-in for vivo's union SDK: the result of its pay screen.
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    void onVivoPayResult(String transNo, boolean isPaySuccess, String msg);
}
