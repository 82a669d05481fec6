/*
 * Shows one native ad from the vivo SDK before the game starts, then opens UnityPlayerActivity.
 * onCreate hides the ad widgets and, on Android M and later, first checks phone-state and storage
 * permissions; fetchYuanShengAD then loads the ad and starts a 5-second fallback timer. The SDK
 * answers through onADLoaded, which keeps the first response in adItem and runs showAD. showAD
 * fills either the big-image layout or the app-download layout, then fitWidget positions and
 * reveals the widgets. onNoAD retries once after 1 s, and every route into the game passes through
 * toNextActivity.
 */
package com.ValleLin;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.mtkj.cjyxcsdzz.vivo.UnityPlayerActivity;
import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.VivoNativeAd;
import com.vivo.mobilead.util.VADLog;
import com.vivo.sdkplugin.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 原生广告页面，展示后进入游戏界面
 */
public class NativeAdActivity extends Activity implements NativeAdListener {
    private static final String TAG = "NativeAdActivity";
    /**
     * SDK loader for the native ad; each loadAD call replaces it with a new instance.
     */
    private VivoNativeAd mVivoNativeAd;
    /**
     * First response of the last successful load. It is null until onADLoaded sets it, and showAD,
     * showWidget and every click handler read it.
     */
    private NativeResponse adItem;
    /**
     * Container for type 2 (app-download) ads; showAD makes only one of the two containers visible
     * at a time.
     */
    private ViewGroup mAppDownloadAdView;
    /**
     * Container for type 1 (big-image) ads.
     */
    private ViewGroup mWebSiteAdView;
    protected AQuery mAQuery;
    /**
     * Stays true until the delayed retry in onNoAD runs. After that, a further onNoAD goes
     * straight to the game instead of retrying again.
     */
    boolean isFirstEnter = true;
    /**
     * Set by the first toNextActivity. The 5-second timers, the retry and close can each arrive
     * there, and only the first opens the game.
     */
    boolean isToGame = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vivo_common_dialog);

        // Both ad containers are looked up once here, and showAD later switches between them.
        mAppDownloadAdView = (ViewGroup) findViewById(R.drawable.vivo_common_dlg_negative_btn_selector);
        mWebSiteAdView = (ViewGroup) findViewById(R.drawable.vivo_common_dlg_positive_btn_bg_n);

        mAQuery = new AQuery(this);

        // Widgets start hidden, so nothing half-filled appears before showWidget reveals them
        // after a load.
        hideWidget();

        // Runtime permission checks exist only from API 23 (M). Below that, permissions are
        // granted at install and the ad loads at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        } else {
            fetchYuanShengAD(this,sdkId.adYuanSheng,this);
        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        // Collects only the permissions not yet granted, so the request below asks for nothing the
        // app already holds.
        List<String> lackedPermission = new ArrayList<String>();
        if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // With nothing missing, the ad loads immediately; otherwise loading waits for
        // onRequestPermissionsResult.
        if (lackedPermission.size() == 0) {
            fetchYuanShengAD(this,sdkId.adYuanSheng,this);
        } else {
            // 请求所缺少的权限，在onRequestPermissionsResult中检查是否已经获得所有的权限
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // Request code 1024 is the only code onRequestPermissionsResult accepts; any other
            // code is handled as a failure there.
            requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * 一开始先隐藏广告控件
     */
    private void hideWidget() {
        ImageView icon = (ImageView) findViewById(R.drawable.vivo_common_dlg_negative_btn_bg_p);
        icon.setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.drawable.vivo_common_dlg_neutral_btn_bg_n);
        title.setVisibility(View.GONE);
        TextView desc = (TextView) findViewById(R.drawable.vivo_common_dlg_negative_btn_bg_n);
        desc.setVisibility(View.GONE);
        ImageView adLogo = (ImageView) findViewById(R.drawable.vivo_common_dialog_bg);
        adLogo.setVisibility(View.GONE);
        Button install = (Button) findViewById(R.drawable.vivo_common_dlg_neutral_btn_selector);
        install.setVisibility(View.GONE);
    }

    /**
     * Mirror of hideWidget over the same five views, so keep both lists in step. Icon, title and
     * description stay hidden when the ad has a big image.
     */
    private void showWidget(){
        // adItem must already be set here. onADLoaded sets it before calling showAD, which is the
        // only route to fitWidget and this method.
        int textVisibility = TextUtils.isEmpty(adItem.getImgUrl()) ? View.VISIBLE : View.GONE;
        ImageView icon = (ImageView) findViewById(R.drawable.vivo_common_dlg_negative_btn_bg_p);
        icon.setVisibility(textVisibility);
        TextView title = (TextView) findViewById(R.drawable.vivo_common_dlg_neutral_btn_bg_n);
        title.setVisibility(textVisibility);
        TextView desc = (TextView) findViewById(R.drawable.vivo_common_dlg_negative_btn_bg_n);
        desc.setVisibility(textVisibility);
        ImageView adLogo = (ImageView) findViewById(R.drawable.vivo_common_dialog_bg);
        adLogo.setVisibility(View.VISIBLE);
        Button install = (Button) findViewById(R.drawable.vivo_common_dlg_neutral_btn_selector);
        install.setVisibility(View.VISIBLE);
    }

    /**
     * 按屏幕尺寸摆放广告控件并显示
     */
    private void fitWidget() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // Screen size in pixels; all positions below are fractions of it.
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        ImageView icon = (ImageView) findViewById(R.drawable.vivo_common_dlg_negative_btn_bg_p);
        float w = icon.getWidth();
        // getWidth returns 0 until the view has been laid out, so 43 dp converted to pixels is
        // used instead. At density 3.0 that gives 129 px.
        if (w == 0.0F) {
            w = 43 * dm.density;
        }
        // Each widget is centred on the quarter-width line. On a 1080-px-wide screen, width/4 is
        // 270 (integer division), so the 129-px icon gets x = 270 − 64.5 = 205.5.
        icon.setX((width / 4) - w / 2);
        // The vertical divisors 3.75, 2.5, 2.2, 1.95 and 1.7 place the widgets top to bottom. On a
        // 1920-px-tall screen the icon sits at y = 512 and the install button at about 1129.4.
        icon.setY(height / 3.75f);

        TextView title = (TextView) findViewById(R.drawable.vivo_common_dlg_neutral_btn_bg_n);
        int len = title.getText().length();
        // The title's width is estimated from its character count at 18 dp per character rather
        // than measured. A 6-character title at density 3 is 324 px wide, giving x = 270 − 162 =
        // 108.
        title.setX((width / 4) - len * 18 * dm.density / 2);
        title.setY(height / 2.5f);

        TextView desc = (TextView) findViewById(R.drawable.vivo_common_dlg_negative_btn_bg_n);
        len = desc.getText().length();
        // The same estimate is used for the description, but with 12.67 dp per character.
        desc.setX((width / 4) - len * 12.67f * dm.density / 2);
        desc.setY(height / 2.2f);

        ImageView adLogo = (ImageView) findViewById(R.drawable.vivo_common_dialog_bg);
        w = adLogo.getWidth();
        if (w == 0.0F) {
            w = 53 * dm.density;
        }
        adLogo.setX((width / 4) - w / 2);
        adLogo.setY(height / 1.95f);

        Button install = (Button) findViewById(R.drawable.vivo_common_dlg_neutral_btn_selector);
        w = install.getWidth();
        if (w == 0.0F) {
            w = 95 * dm.density;
        }
        install.setX((width / 4) - w / 2);
        install.setY(height / 1.7f);

        // Positions are set while the widgets are still hidden, so they appear already in place.
        showWidget();
    }

    /**
     * activity, posId and listener are not read; loadAD uses this activity and sdkId.adYuanSheng
     * directly. The timer opens the game after 5 s whether or not the ad loaded, and each call
     * schedules its own timer; toNextActivity opens it only once.
     */
    private void fetchYuanShengAD(Activity activity, String posId, NativeAdListener listener){
        loadAD();
        TimerTask task = new TimerTask() {
            public void run() {
                toNextActivity();
            }
        };
        Timer timer = new Timer();
        // The fallback runs on the Timer's own background thread, not on the UI thread, 5000 ms
        // after the load starts.
        timer.schedule(task, 5000);
    }

    public void loadAD(){
        // The SDK reports back to this activity through onADLoaded or onNoAD.
        mVivoNativeAd = new VivoNativeAd(this, sdkId.adYuanSheng, this);
        mVivoNativeAd.loadAd();
    }

    /**
     * An empty result array counts as fully granted, because the loop finds no denial in it.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A wrong request code or any single denial leads to the settings branch.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            fetchYuanShengAD(this,sdkId.adYuanSheng,this);
        } else {
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。" , Toast.LENGTH_LONG).show();

            // Opens this app's system details page so the user can grant the permissions, then
            // finishes. The game is not started on this route.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);

            finish();
        }
    }

    private void showAD() {

        if (adItem != null) {
            VADLog.d("NativeADActivity", "showAD:" + adItem.getAdType() + " " + adItem.getDesc());
            // Type 1 loads the big image, reports exposure on the visible container and forwards
            // clicks on that container to the ad.
            if (adItem.getAdType() == 1) { // 显示大图广告
                mWebSiteAdView.setVisibility(View.VISIBLE);
                mAppDownloadAdView.setVisibility(View.GONE);

                mAQuery.id(R.drawable.vivo_common_dlg_neutral_btn_bg_p).image(adItem.getImgUrl(), false, true);
                adItem.onExposured(mWebSiteAdView);
                mAQuery.id(R.drawable.vivo_common_dlg_positive_btn_bg_n).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adItem.onClicked(v);
                    }
                });

                // Puts the ad logo image into the big-image layout.
                mAQuery.id(R.drawable.vivo_common_dlg_positive_btn_bg_p).image(adItem.getAdLogo());
            } else if (adItem.getAdType() == 2) { // 应用下载类广告
                mAppDownloadAdView.setVisibility(View.VISIBLE);
                mWebSiteAdView.setVisibility(View.GONE);

                if (TextUtils.isEmpty(adItem.getImgUrl())) { //没有大图素材：只展示icon，标题，描述
                    mAQuery.id(R.drawable.vivo_common_dlg_negative_btn_bg_p).image(adItem.getIconUrl(), false, true).getView().setVisibility(View.VISIBLE);
                    mAQuery.id(R.drawable.vivo_common_dlg_neutral_btn_bg_n).text(adItem.getTitle()).getView().setVisibility(View.VISIBLE);
                    mAQuery.id(R.drawable.vivo_common_dlg_negative_btn_bg_n).text(adItem.getDesc()).getView().setVisibility(View.VISIBLE);
                    mAQuery.id(R.drawable.vivo_common_dialog_delete_selector).getView().setVisibility(View.GONE);
                } else {    //有大图素材：只展示大图区域
                    mAQuery.id(R.drawable.vivo_common_dlg_negative_btn_bg_p).getView().setVisibility(View.GONE);
                    mAQuery.id(R.drawable.vivo_common_dlg_neutral_btn_bg_n).getView().setVisibility(View.GONE);
                    mAQuery.id(R.drawable.vivo_common_dlg_negative_btn_bg_n).getView().setVisibility(View.GONE);
                    mAQuery.id(R.drawable.vivo_common_dialog_delete_selector).image(adItem.getImgUrl(), false, true).getView().setVisibility(View.VISIBLE);
                }
                // Exposure is reported against the download container, whichever of the two
                // content variants was shown above.
                adItem.onExposured(mAppDownloadAdView);
                Button installBt = (Button) findViewById(R.drawable.vivo_common_dlg_neutral_btn_selector);
                // App status 0 gets the install background; 1 and every other value get the detail
                // background.
                switch (adItem.getAPPStatus()) {
                    case 0:
                        installBt.setBackgroundDrawable(getResources().getDrawable(com.mtkj.cjyxcsdzz.vivo.R.drawable.bg_install_btn));
                        break;

                    case 1:
                        installBt.setBackgroundDrawable(getResources().getDrawable(com.mtkj.cjyxcsdzz.vivo.R.drawable.bg_detail_btn));
                        break;

                    default:
                        installBt.setBackgroundDrawable(getResources().getDrawable(com.mtkj.cjyxcsdzz.vivo.R.drawable.bg_detail_btn));
                        break;
                }

                mAQuery.id(R.drawable.vivo_common_dialog_bg).image(adItem.getAdLogo());

                // The container, the big image and the install button all forward clicks to
                // adItem.onClicked, so a tap on any of them counts as an ad click.
                mAppDownloadAdView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adItem.onClicked(v);
                    }
                });
                mAQuery.id(R.drawable.vivo_common_dialog_delete_selector).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adItem.onClicked(v);
                    }
                });
                mAQuery.id(R.drawable.vivo_common_dlg_neutral_btn_selector).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adItem.onClicked(v);
                    }
                });
            }
        }

        // Runs after either branch; showWidget inside it keeps the big image's hidden widgets hidden.
        fitWidget();
    }

    /**
     * Before an ad has loaded, a tap does nothing; afterwards it is passed to the ad as a click.
     */
    public void onClickBg(View view){
        if (adItem != null) {
            adItem.onClicked(view);
        }
    }

    public void close(View view) {
        // Closing leads straight to the game; the isToGame guard ignores a later timer firing.
        toNextActivity();
    }

    @Override
    public void onADLoaded(List<NativeResponse> nativeResponses) {
        // A null or empty list is handled like a missing ad: the game opens now instead of waiting
        // for the timer.
        if (nativeResponses == null || nativeResponses.size() <= 0) {
            Log.i(TAG, "NOADReturn");
            Toast.makeText(this, "没有广告资源返回", Toast.LENGTH_LONG).show();
            toNextActivity();
        } else {
            // When several responses come back, only the first is used.
            adItem = nativeResponses.get(0);
            showAD();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        // The retry calls fetchYuanShengAD, so it also starts one more 5-second timer on top of
        // the first.
        if(!isFirstEnter){
            toNextActivity();
        }else{
            TimerTask task = new TimerTask() {
                public void run() {
                    isFirstEnter = false;
                    fetchYuanShengAD(NativeAdActivity.this,sdkId.adYuanSheng,NativeAdActivity.this);
                }
            };
            Timer timer = new Timer();
            timer.schedule(task, 1000);
        }
        Log.i(TAG, "onNoAD:" + adError);
    }

    private void toNextActivity() {
        // Whichever caller arrives first starts the game and finishes this activity; every later
        // caller returns here.
        if (isToGame) {
            return;
        }
        isToGame = true;
        // 切换到游戏界面
        startActivity(new Intent(this, UnityPlayerActivity.class));
        finish();
    }

}
