// Stand-in for vivo's ad SDK: one native ad; exposure and clicks are logged under "NativeResponse"
// with the view's id.
package com.vivo.ad.nativead;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

public class NativeResponse {
    private final int adType;
    private final String title;
    private final String desc;
    private final String iconUrl;
    private final String imgUrl;
    private final Bitmap adLogo;
    private final int appStatus;

    public NativeResponse(int adType, String title, String desc, String iconUrl, String imgUrl,
                          Bitmap adLogo, int appStatus) {
        this.adType = adType;
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
        this.imgUrl = imgUrl;
        this.adLogo = adLogo;
        this.appStatus = appStatus;
    }

    public int getAdType() {
        return adType;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public Bitmap getAdLogo() {
        return adLogo;
    }

    public int getAPPStatus() {
        return appStatus;
    }

    public void onExposured(View view) {
        Log.i("NativeResponse", "onExposured " + view.getId());
    }

    public void onClicked(View view) {
        Log.i("NativeResponse", "onClicked " + view.getId());
    }
}
