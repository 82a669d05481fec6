/*
 * Holds the vivo app credentials and ad position ids that the native ad activity and myManage
 * read.
 */
package com.ValleLin;

public final class sdkId {
    // AppId、AppKey
    public static final String appId = "YOUR_APP_ID";
    /**
     * Key that pay passes to VivoSignUtils to sign its order parameters.
     */
    public static final String appKey = "YOUR_APP_KEY";

    //开屏广告ID
    public static final String adId = "YOUR_SPLASH_POSITION_ID";
    //插屏广告ID
    public static final String adInterpose1 = "YOUR_INTERSTITIAL_POSITION_ID_1";
    //插屏广告ID
    public static final String adInterpose2 = "YOUR_INTERSTITIAL_POSITION_ID_2";
    //原生
    public static final String adYuanSheng = "YOUR_NATIVE_POSITION_ID";
    //Banner广告ID
    public static final String adBanner = "YOUR_BANNER_POSITION_ID";
}
