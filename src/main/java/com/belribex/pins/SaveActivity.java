/*
 * Shows a saved photo, lets the user share it through the Umeng share SDK, and may show one
 * server-supplied image that acts as a clickable ad. start() passes the photo path as the
 * photo_path extra. onCreate binds views with ButterKnife, then initViews builds the share
 * listener, initData loads the photo into merge with Glide, and loadInterstitialAd requests ad
 * data. The ad response is kept in adData and adStatType, and adClick later reads both to decide
 * whether to report statistics and where the ad link leads. onActivityResult forwards each
 * activity result to UMShareAPI.
 */
package com.belribex.pins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cameras.pintucam.R;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.pins.api.entity.ApiResult;
import com.belribex.pins.api.entity.PinsADResult;
import com.belribex.pins.ui.activity.HomePageActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class SaveActivity extends BaseActivity {
    @BindView(R.id.d0)
    ImageView ad;
    @BindView(R.id.dw)
    ImageView sharePyq;
    @BindView(R.id.dr)
    ImageView merge;
    @BindView(R.id.dx)
    ImageView shareQq;
    @BindView(R.id.e0)
    ImageView shareZone;
    @BindView(R.id.dz)
    ImageView shareWechat;
    @BindView(R.id.dy)
    ImageView shareSina;

    /**
     * Read once from the launching intent in initData, and every share button sends this same
     * path, so it stays null if the activity was started without the extra.
     */
    private String photoPath;
    /**
     * Built in initViews before any click can reach a share method. All five share buttons pass
     * this one listener, which shows a toast per outcome and does nothing on start.
     */
    private UMShareListener shareListener;

    //广告部分
    private PinsADResult adData; //广告数据部分
    /**
     * isStatAd() treats only 1 as enabled, so the default 0 keeps every ad report and the tracked
     * web page off until an ad has loaded.
     */
    private int adStatType = 0;  //广告统计类型
    /**
     * Set only by refreshProState, and in this class it is read once, when loadInterstitialAd runs
     * during onCreate.
     */
    private boolean proUnlocked; //是否已解锁pro

    /**
     * The extra key must match the one initData reads. slideVertical is then called on the
     * launching activity, not on this one.
     */
    public static void start(Activity aty, String photoPath) {
        Intent it = new Intent(aty, SaveActivity.class);
        it.putExtra("photo_path", photoPath);
        aty.startActivity(it);
        slideVertical(aty, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because binding looks up each annotated
        // id in it and throws on a missing view. initViews and initData then work on bound fields.
        setContentView(R.layout.a9);
        ButterKnife.bind(this);
        initViews();
        initData();
        // The ad request is asynchronous, so until handleAd stores a result, adData stays null and
        // adClick does nothing.
        loadInterstitialAd();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results from share flows started by ShareHelper back to the share SDK.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initViews() {
        setTransition(true, 1);

        shareListener = new UMShareListener() {
            @Override
            public void onResult(ShareMedia platform) {
                Toast.makeText(SaveActivity.this, R.string.dj, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(ShareMedia platform, Throwable t) {
                Toast.makeText(SaveActivity.this, R.string.di, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(ShareMedia platform) {
                Toast.makeText(SaveActivity.this, R.string.dh, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onStart(ShareMedia platform) {

            }
        };
    }

    @Override
    protected void initData() {
        Intent it = getIntent();
        photoPath = it.getStringExtra("photo_path");
        // Glide loads the local path asynchronously into merge, so the view may be empty for a
        // moment after onCreate returns.
        Glide.with(this)
                .load(photoPath)
                .into(merge);
    }

    /**
     * True only when the loaded ad's isStatAd value parsed to 1. It gates the show, click and
     * download reports and the choice between the tracked and plain web page.
     */
    private boolean isStatAd() {
        return adStatType == 1;
    }

    /**
     * 加载插屏广告
     */
    private void loadInterstitialAd() {
        // Pro status is refreshed first, so unlocked users, and users with interstitials turned
        // off in AppSettings, make no ad request at all.
        refreshProState();
        if (proUnlocked)
            return;
        if (!AppSettings.getInstance(this).isAdInterstitial())
            return;

        //请求广告数据
        CameraApi.getAdApi(this, "getInterstitial.php").tag(this).execute(new ApiResultCallback<ApiResult<PinsADResult>>(ApiResult.class, this) {
            // The request is tagged with this activity. onDataLoaded hands the parsed ApiResult to
            // handleAd, and onRequestStart is empty.
            @Override
            public void onDataLoaded(ApiResult<PinsADResult> result) {
                handleAd(result);
            }

            /**
             * 处理广告组件
             */
            private void handleAd(ApiResult<PinsADResult> result) {
                // A response without data leaves adData null and the view in its layout state, so
                // clicks on it are ignored.
                PinsADResult pinsADData = result.getData();
                if (pinsADData == null)
                    return;
                // Only type "1" is handled. adData is stored and the view made visible before the
                // interstitial block is checked, and adClick checks that block again itself.
                if ("1".equals(pinsADData.getType())) {
                    adData = pinsADData; //获取全部广告数据

                    ad.setVisibility(View.VISIBLE);
                    final PinsADResult.InterstitialBean data = pinsADData.getInterstitial();
                    if (data != null) {
                        String isStatAd = data.getIsStatAd();
                        // Kept as a field so adClick can reuse it after loading. For example, an
                        // isStatAd of "1" gives 1 and turns reporting on, while "0" gives 0 and
                        // leaves it off.
                        adStatType = Integer.parseInt(isStatAd);
                        String imgUrl = data.getImage();
                        // Captured as finals so the Glide target below can still use them when the
                        // image arrives later.
                        final String adId = data.getId();
                        final String userDid = DeviceIds.getDid(getApplicationContext(), "com.belribex");
                        // A custom SimpleTarget is used instead of loading straight into the view,
                        // so the show report is sent only once the image is ready and set.
                        Glide.with(SaveActivity.this)
                                .load(imgUrl)
                                .into(new SimpleTarget<GlideDrawable>() {
                                    @Override
                                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                        setAdImage(resource);
                                    }

                                    private void setAdImage(GlideDrawable image) {
                                        ad.setImageDrawable(image);
                                        if (isStatAd()) { //开启了广告统计
                                            StatsReporter.reportAdShow(2, adId, userDid);
                                        }
                                    }
                                });
                    }
                }
            }

            @Override
            public void onRequestStart(BaseHttpRequest request) {

            }
        });

    }

    /**
     * Acts only when a type-1 ad with an interstitial block has loaded. When statistics are on,
     * the click is reported first, then getLinkType picks what linkId is used for; a link type
     * outside the four cases does nothing.
     */
    @OnClick(R.id.d0)
    public void adClick() {
        if (adData != null) {
            String type = adData.getType();
            if ("1".equals(type)) {
                final PinsADResult.InterstitialBean data = adData.getInterstitial();
                if (data != null) {
                    final String adId = data.getId();
                    if (isStatAd()) {
                        reportAdClick(adId);
                    }
                    String linkId = data.getLinkId();

                    switch (data.getLinkType()) {
                        case "1":
                            //网页跳转 统计adid
                            if (isStatAd()) {//统计的webview
                                WebActivity.startWithAd(this, linkId, adId, adStatType);
                            } else {
                                WebActivity.start(this, linkId);
                            }
                            break;
                        case "2":
                            //应用市场跳转
                            Intent it = new Intent();
                            it.setAction(Intent.ACTION_VIEW);
                            it.setData(Uri.parse(linkId));
                            // resolveActivity guards startActivity, which would throw
                            // ActivityNotFoundException when no installed app can open the URI.
                            if (it.resolveActivity(getPackageManager()) != null) {
                                startActivity(it);
                            }
                            break;
                        case "3":
                            //APK下载
                            if (isStatAd()) {
                                //统计下载次数
                                String userDid = DeviceIds.getDid(this, "com.belribex");
                                StatsReporter.reportAdDownload(2, adId, userDid);
                            }
                            // The download service gets the link plus adStatType and adId, along
                            // with the same position value 2 used by the show and download reports
                            // here.
                            DownLoadService.start(getApplicationContext(), linkId,
                                    "", false, adStatType, 2, adId);
                            //下载服务开启
                            break;
                        case "4":
                            //购买pro
                            PaymentActivity.launch(this, "从AD");
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Each share button logs a saved_share event naming its target, then shares the saved image
     * with the common listener.
     */
    @OnClick(R.id.dx)
    public void shareQqClick() {
        AnalyticsHelper.reportEvent(this, "saved_share", "QQ");
        ShareHelper.shareImage(this, photoPath, null, ShareMedia.QQ, shareListener);
    }

    /**
     * The only share here that adds a text body, from R.string.ci, next to the image.
     */
    @OnClick(R.id.dy)
    public void shareSinaClick() {
        AnalyticsHelper.reportEvent(this, "saved_share", "微博");
        String content = getResources().getString(R.string.ci);
        ShareHelper.shareImage(this, photoPath, content, ShareMedia.SINA, shareListener);
    }

    @OnClick(R.id.dz)
    public void shareWechatClick() {
        AnalyticsHelper.reportEvent(this, "saved_share", "微信");
        ShareHelper.shareImage(this, photoPath, null, ShareMedia.WEIXIN, shareListener);
    }

    @OnClick(R.id.e0)
    public void shareZoneClick() {
        AnalyticsHelper.reportEvent(this, "saved_share", "QQ空间");
        ShareHelper.shareImage(this, photoPath, null, ShareMedia.QZONE, shareListener);
    }

    @OnClick(R.id.dw)
    public void sharePyqClick() {
        AnalyticsHelper.reportEvent(this, "saved_share", "朋友圈");
        ShareHelper.shareImage(this, photoPath, null, ShareMedia.WEIXIN_CIRCLE, shareListener);
    }

    @OnClick(R.id.d5)
    public void finishClick() {
        finish();
    }

    /**
     * Unlike finishClick, which only closes this screen, this goes back through HomePageActivity's
     * startClearTop helper.
     */
    @OnClick(R.id.de)
    public void homeClick() {
        HomePageActivity.startClearTop(this);
    }

    /**
     * Sends an asynchronous GET to the stats host's api/c.php with the device id, the ad id, the
     * app id from PinsStrings and fixed position and event values. Both response callbacks are
     * empty, so neither outcome changes anything here.
     */
    private void reportAdClick(String adId) {
        //填写接口数据数据
        String userDid = DeviceIds.getDid(getApplicationContext(), "com.belribex");
        Map<String, String> params = new HashMap<>();
        params.put("posType", "2");   //广告位置
        params.put("device", userDid);   //设备id
        params.put("eventId", "10003"); //事件id
        params.put("id", adId);       //广告id
        params.put("appId", PinsStrings.titleText);
        HttpHelper.getAsync(getString(R.string.host_stats) + "api/c.php", params,
                new HttpHelper.StringResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Object response) {

                    }

                    @Override
                    public void onFailure(IOException exception) {

                    }
                });
    }

    /**
     * 刷新pro状态
     */
    private void refreshProState() {
        // 检测是否完成了内购
        boolean isProUnlocked = PaymentValidator.verify(this, PinsStrings.titleText, PinsStrings.descriptionText);
        // proUnlocked ends up equal to the latest PaymentValidator.verify result, checked against
        // the PinsStrings title and description values.
        if (proUnlocked != isProUnlocked) {
            proUnlocked = isProUnlocked;
        }
    }
}
