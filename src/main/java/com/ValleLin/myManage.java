/*
 * Connects a Unity game to the vivo union SDK for the exit dialog, banner and interstitial ads,
 * and payment. Callers get the shared instance from newMyManage and must call start with the game
 * activity before showAd or exit. start stores the activity and builds both interstitial objects
 * that showAd later loads. Interstitials show themselves once the SDK reports them ready, and
 * closing the first one opens the exit dialog unless the last request was type 4. pay signs an
 * order, posts it with Volley and, on response code 200, passes the returned order to
 * VivoUnionSDK.pay.
 */
package com.ValleLin;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.unity3d.player.UnityPlayer;
import com.vivo.mobilead.banner.VivoBannerAd;
import com.vivo.mobilead.interstitial.VivoInterstialAd;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/// 此程序专注于VIVO的SDK适配
public class myManage {
    /**
     * Shared instance, created on the first newMyManage call and returned on every later call.
     */
    private static myManage _myManage;
    /**
     * Set by start and used by every ad, exit and pay call, so start has to run before any of
     * them.
     */
    private Activity gameActivity;
    /**
     * Rebuilt from each successful order response and passed to VivoUnionSDK.pay.
     */
    private VivoPayInfo mVivoPayInfo;
    private int showAdNum;  // 展示的广告号数
    private VivoInterstialAd mVivoInterstialAd1; //插屏
    private VivoInterstialAd mVivoInterstialAd2; //插屏
    /**
     * Null while no banner exists; banner and the banner's close handler keep it current.
     */
    private VivoBannerAd mVivoBanner = null; //Banner

    public static myManage newMyManage(){
        if(_myManage == null){
            _myManage = new myManage();
        }
        return _myManage;
    }

    /// 保存游戏Activity并创建插屏广告
    public void start(Activity gameActivity){
        this.gameActivity = gameActivity;
        Interpose1();
        Interpose2();
    }

    /// 退出游戏
    public void exit(){
        // Tells the Unity object AdManage to run toAdCancel before the exit dialog opens, even if
        // the user then cancels.
        UnityPlayer.UnitySendMessage("AdManage","toAdCancel","");
        VivoUnionSDK.exit(gameActivity, new VivoExitCallback() {
            @Override
            public void onExitCancel() {
            }

            @Override
            public void onExitConfirm() {
                // Only a confirmed exit finishes the activity; cancelling leaves the game running.
                gameActivity.finish();
            }
        });
    }

    // 展示广告
    public void showAd(int adType) {
        // Kept so the interstitial-1 close handler can tell a type 4 request from a type 2 one;
        // the other types leave it as it is.
        if (adType == 2 || adType == 4) {
            showAdNum = adType;
        }
        // Only types 1 to 4 do anything. The banner is built on the UI thread because it adds
        // views; the interstitials only request a load here and show from onAdReady.
        switch (adType){
            case 1:  //Banner
                gameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        banner();
                    }
                });
                break;
            case 2:  //插屏
                // load only requests the ad; the listener's onAdReady calls showAd.
                mVivoInterstialAd1.load();
                break;
            case 3:  //插屏
                mVivoInterstialAd2.load();
                break;
            case 4: //插屏，关闭后不退出，仅在到达日期后展示
                if(isCanBanner()){
                    mVivoInterstialAd1.load();
                }
                break;

        }
    }

    /// 当前日期是否已到2019年4月13日
    public boolean isCanBanner(){
        Calendar calendar=Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12 to compare against the month
        // literal.
        int month = calendar.get(Calendar.MONTH)+1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // For the cutoff year, the first clause covers the cutoff month from the cutoff day onward
        // and the second covers any later month; the third clause covers later years.
        return (year >= 2019 && day >= 13 && month >= 4) || (year >= 2019 && month >= 5) ||year > 2019;
    }

    /// 对接插屏广告
    private void Interpose1(){
        // 创建广告对象
        mVivoInterstialAd1 = new VivoInterstialAd(this.gameActivity, sdkId.adInterpose1, new IAdListener() {
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdFailed(VivoAdError errorCode) {
            }

            @Override
            public void onAdReady() {
                // Shows the ad as soon as it is ready. A failure is ignored, so nothing appears
                // and Unity is not told.
                mVivoInterstialAd1.showAd();
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdClosed() {
                // showAdNum holds the last type 2 or 4 request. A value of 4 closes quietly, while
                // 2, or 0 before any such request, opens the exit dialog.
                if(showAdNum != 4){
                    exit();
                }
            }
        });
    }

    private void Interpose2(){
        // 创建广告对象
        mVivoInterstialAd2 = new VivoInterstialAd(this.gameActivity, sdkId.adInterpose2, new IAdListener() {
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdFailed(VivoAdError errorCode) {
            }

            @Override
            public void onAdReady() {
                mVivoInterstialAd2.showAd();
            }

            @Override
            public void onAdClick() {
            }

            // Closing the second interstitial has no follow-up action.
            @Override
            public void onAdClosed() {
            }
        });
    }

    /// 对接Banner广告
    private void banner(){
        // A new banner is created on every type 1 request, and the one before it is destroyed.
        if (mVivoBanner != null) {
            // The old banner is destroyed before the new one is created.
            mVivoBanner.destroy();
        }
        mVivoBanner = new VivoBannerAd(this.gameActivity, sdkId.adBanner, new IAdListener() {
            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdFailed(VivoAdError errorCode) {

            }

            @Override
            public void onAdReady() {

            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdClosed() {
                // Tells Unity through toBanner, then clears the field so the delayed pass below
                // finds null and returns.
                UnityPlayer.UnitySendMessage("AdManage", "toBanner", "");
                mVivoBanner.destroy();
                mVivoBanner = null;
            }
        });

        mVivoBanner.setRefresh(30);
        final View adView = mVivoBanner.getAdView();
        int adViewHeight =0;
        if(adView != null)
        {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            WindowManager wm = (WindowManager) gameActivity.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            // An UNSPECIFIED spec of size 0 lets the view report its natural size with no limit.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            adView.measure(w, h);

            int height = adView.getMeasuredHeight();
            int width = adView.getMeasuredWidth();
            // Keeps the raw measured height, before any fallback, to decide whether the delayed
            // pass is needed.
            adViewHeight = height;
            // A measured 0 falls back to 113 px high and 720 px wide. On a 1080×1920 screen that
            // gives x = 540 − 360 = 180 and y = 1920 − 113 = 1807, which is bottom-centred.
            height = height == 0?113:height;
            width = width == 0?720:width;

            adView.setX(dm.widthPixels/2 - width/2);
            adView.setY(dm.heightPixels - height);

            // Added hidden until measured; the delayed pass below then makes it visible.
            adView.setVisibility(adViewHeight == 0 ? View.GONE : View.VISIBLE);

            //添加到界面
            gameActivity.addContentView(adView, layoutParams);
        }

        // 尚未测得高度时，10秒后重新定位并显示
        if(adViewHeight == 0)
        {
            // Runs when the first measure gave 0 or no view existed. After 10 s it re-measures on
            // the UI thread with the same fallbacks, adds the view if it came later, and shows the
            // banner; a banner closed by then, or still without a view, is left alone.
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                    // Cancelling inside the task lets the timer's thread end after this single
                    // run.
                    timer.cancel();
                    // The view is measured, moved and added on the UI thread, because views may
                    // only be changed there.
                    gameActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            if (mVivoBanner == null || mVivoBanner.getAdView() == null) {
                                return;
                            }
                            final View adView = mVivoBanner.getAdView();

                            mVivoBanner.setRefresh(30);

                            WindowManager wm = (WindowManager) gameActivity.getSystemService(Context.WINDOW_SERVICE);
                            DisplayMetrics dm = new DisplayMetrics();
                            wm.getDefaultDisplay().getMetrics(dm);
                            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                            adView.measure(w, h);

                            int height = adView.getMeasuredHeight();
                            int width = adView.getMeasuredWidth();
                            height = height == 0?113:height;
                            width = width == 0?720:width;

                            adView.setX(dm.widthPixels/2 - width/2);
                            adView.setY(dm.heightPixels - height);

                            adView.setVisibility(View.VISIBLE);
                            // The view is added only if the first pass had none. A view that
                            // already has a parent cannot be added again.
                            if (adView.getParent() == null) {
                                gameActivity.addContentView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                            }
                        }
                    });
                }
            };
            timer.schedule(task, 10000);
        }
    }

    /// 对接SDK 支付

    private VivoPayCallback mVivoPayCallback = new VivoPayCallback(){
        @Override
        public void onVivoPayResult(String transNo, boolean isPaySuccess, String msg) {
            // The result is shown only as a toast; nothing is sent back to Unity.
            if (isPaySuccess) {
                Toast.makeText(gameActivity, "支付成功", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(gameActivity, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    public void pay(final String openId){


        final HashMap<String,String> params = new HashMap<>();
        params.put("orderAmount","1");
        params.put("orderDesc","");
        params.put("orderTitle","");
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        // The order time uses the yyyyMMddHHmmss pattern in the device's default time zone.
        params.put("orderTime", format.format(new Date()));
        params.put("cpId", sdkId.appId);
        params.put("appId", sdkId.appId);
        // A random UUID with its dashes removed gives a 32-character hex order number that differs
        // on each call.
        params.put("cpOrderNumber",UUID.randomUUID().toString().replaceAll("-",""));
        params.put("version","1.0");
        params.put("extInfo","extInfo_test");
        // Signed with appKey over the map as it stands now, which does not yet contain signature
        // or signMethod.
        String sign = VivoSignUtils.getVivoSign(params,sdkId.appKey);
        params.put("signature", sign);
        params.put("signMethod","MD5");

        // A new queue is created for each pay call and started after the request is added.
        RequestQueue mQueue = Volley.newRequestQueue(gameActivity);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                System.getProperty("vivo.trade.url", "https://pay.vivo.com.cn/vcoin/trade"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject  = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Success is the string "200" in respCode; any other value shows the
                        // order-error toast.
                        if (JsonParser.getString(jsonObject,"respCode").equals("200")){
                            // The amount "1" matches the orderAmount sent above. The accessKey and
                            // order number come from the response, and openId comes from the
                            // caller.
                            mVivoPayInfo = new VivoPayInfo(
                                "",
                                "",
                                "1",
                                JsonParser.getString(jsonObject,"accessKey"),
                                sdkId.appId,
                                JsonParser.getString(jsonObject,"orderNumber"),
                                openId,
                                "余额",
                                "VIP等级",
                                "15",
                                "工会",
                                "角色Id",
                                "角色名称",
                                "区服名称",
                                "扩展参数"
                            );

                            VivoUnionSDK.pay(gameActivity, mVivoPayInfo, mVivoPayCallback);
                        }else{
                            Toast.makeText(gameActivity, "获取订单错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Runs on a network or HTTP error, before any order exists.
                        Toast.makeText(gameActivity, "获取参数错误", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these parameters as the form-encoded body of the POST.
                return params;
            }
        };
        mQueue.add(stringRequest);
        mQueue.start();
    }


}
