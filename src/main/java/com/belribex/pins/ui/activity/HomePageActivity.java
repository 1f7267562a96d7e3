/*
 * Runs the app's home screen: a poster carousel, feature shortcuts, a gift button and
 * server-driven bottom tags, with exit dialogs and ads around them. onCreate sets up the views
 * before initData, because initData adds a placeholder poster to the list that initViews creates
 * and shares with the adapter. The cached isPaid flag is refreshed through PaymentValidator by
 * measureScreen and decides poster access, ad display and the isPay request parameter. The config
 * response can trigger an update check, and the splash ad is shown only when no update dialog is
 * up. Payment verification reports back through onVerified, and ProPurchasedEvent from EventBus
 * refetches the poster list.
 */
package com.belribex.pins.ui.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.cameras.pintucam.R;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.pins.HttpResult;
import com.belribex.pins.BaseHttpRequest;
import com.belribex.pins.AppDirs;
import com.belribex.pins.AppSettings;
import com.belribex.pins.AppUtils;
import com.belribex.pins.AnalyticsHelper;
import com.belribex.pins.ApiResultCallback;
import com.belribex.pins.BaseActivity;
import com.belribex.pins.CameraApi;
import com.belribex.pins.ConfirmDialog;
import com.belribex.pins.CryptoHelper;
import com.belribex.pins.DensityUtil;
import com.belribex.pins.DeviceIds;
import com.belribex.pins.DownLoadService;
import com.belribex.pins.DrawableFactory;
import com.belribex.pins.ProPurchasedEvent;
import org.greenrobot.eventbus.EventBus;
import com.belribex.pins.ImageDialog;
import com.bumptech.glide.Glide;
import com.belribex.pins.LicenseChecker;
import com.belribex.pins.MainActivity;
import com.belribex.pins.PagerSnapScrollListener;
import com.belribex.pins.PaymentValidator;
import com.belribex.pins.PinsApplication;
import com.belribex.pins.PinsStrings;
import com.belribex.pins.PosterAdapter;
import com.belribex.pins.SettingActivity;
import com.belribex.pins.SignatureUtils;
import com.belribex.pins.SplashADFragment;
import com.belribex.pins.StatsReporter;
import org.greenrobot.eventbus.Subscribe;
import com.belribex.pins.TwoButtonDialog;
import com.belribex.pins.UpdateDialogFragment;
import com.belribex.pins.UserPrefs;
import com.belribex.pins.VersionInfo;
import com.belribex.pins.WebActivity;
import com.belribex.pins.api.entity.ApiResult;
import com.belribex.pins.api.entity.AppUpdateInfoResult;
import com.belribex.pins.api.entity.PinsADResult;
import com.belribex.pins.api.entity.PinsGlobalConfigResult;
import com.belribex.pins.api.entity.PinsPosterHomeResult;
import com.belribex.pins.api.entity.PinsPosterResult;
import com.belribex.pins.ui.custom.PosterLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import com.umeng.analytics.MobclickAgent;

public class HomePageActivity extends BaseActivity implements PaymentValidator.VerifyCallback {
    private static final String TAG = "HomePageActivity";
    @BindView(R.id.rv_poster)
    RecyclerView mRvPoster;
    @BindView(R.id.layout_root)
    View mLayoutRoot;
    @BindView(R.id.layout_bottom_tag)
    LinearLayout mLayoutBottomTag;
    @BindView(R.id.iv_gift)
    ImageView mIvGift;
    @BindView(R.id.iv_setting)
    ImageView ivSetting;
    private Unbinder unbinder;
    /**
     * Built in initViews around posterList, so the adapter renders whatever that list holds after
     * each notifyDataSetChanged call.
     */
    private PosterAdapter posterAdapter;
    /**
     * Shared with posterAdapter. It holds one empty placeholder bean after initData, and
     * fetchPosterHome replaces it with server data when the response has a non-empty list.
     */
    private List<PinsPosterHomeResult.PosterBean> posterList;
    /**
     * Cached payment state, written in onCreate and by measureScreen. It is read when sending
     * isPay, gating paid posters, suppressing the quit ad and labelling analytics events.
     */
    private boolean isPaid;
    ImageDialog adDialog;
    ConfirmDialog exitDialog;
    ConfirmDialog.ConfirmListener exitDialogListener;
    ImageDialog.ImageDialogListener adDialogListener;
    /**
     * Stays null until fetchQuitAd receives a type "1" response with an interstitial. While it is
     * null, onBackPressed falls back to the plain exit dialog.
     */
    private PinsADResult.InterstitialBean interstitialAd;   // 退出App的广告对象
    /**
     * Set by checkUpdate when the update dialog is shown, and read by showSplashAd so the splash
     * ad never appears on top of it.
     */
    private boolean isUpdateDialogShown = false;
    /**
     * Parsed from the quit ad's stat flag. Only the value 1 turns on ad show, click and download
     * reporting, and the raw value is also forwarded to WebActivity and DownLoadService.
     */
    private int isStatAd = 0;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, HomePageActivity.class);
        activity.startActivity(intent);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings back an existing instance in the task, finishing the
     * activities above it, instead of stacking a new home screen.
     */
    public static void startClearTop(Activity activity) {
        Intent starter = new Intent(activity, HomePageActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        starter.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a4);
        unbinder = ButterKnife.bind(this);
        // Paired with the unregister in onDestroy. Without it, onMessageEvent would never receive
        // ProPurchasedEvent.
        EventBus.getDefault().register(this);
        initViews();
        initData();
        // Starts the quit-ad request early so interstitialAd may already be loaded when the user
        // presses back.
        fetchQuitAd();
        // isPaid is set before fetchPosterHome so the poster request sends the right isPay value.
        isPaid = PaymentValidator.verify(this, PinsStrings.titleText, PinsStrings.descriptionText);
        fetchPosterHome();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ButterKnife bindings made in onCreate, so the bound view fields must not be
        // used after this point.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        // Wipes the location, coordinates and temperature held in AppSettings, so a new session
        // does not reuse them.
        clearLocationAndWeather();
    }

    @Override
    public void onBackPressed() {
        // Refreshes isPaid first, so a purchase made since the last check suppresses the quit ad.
        measureScreen();
        AppSettings appSettings = AppSettings.getInstance(this);
        // The ad dialog needs all four conditions: the quit-app ad switch is on, the user is
        // unpaid, an ad has been fetched and the device is online. Otherwise the ordinary confirm
        // dialog is shown.
        if (appSettings.isAdQuitApp() && !isPaid && null != interstitialAd && PinsApplication.isConnected()) {
            showAdDialog();
        } else {
            showExitDialog();
        }
    }

    /**
     * 是否支持上报广告统计
     *
     * @return ture 上报， false 不上报
     */
    private boolean isStatAdEnabled() {
        return isStatAd == 1;
    }

    private void showExitDialog() {
        AnalyticsHelper.reportEvent(this, "main_exit_pop_up", "无广告弹窗");
        final String tag = ConfirmDialog.class.getName();
        // Looks up a dialog already registered under the class-name tag, such as one restored
        // after recreation, so a second copy is not created.
        exitDialog = (ConfirmDialog) getTxnManager().findFragmentByTag(tag);
        if (exitDialog == null) {
            exitDialog = ConfirmDialog.newInstance(
                    getString(R.string.d1),
                    getString(R.string.d2),
                    getString(R.string.d3));
        }
        // The listener is reassigned on every call because a restored fragment would otherwise
        // keep no listener bound to this activity.
        exitDialog.listener = createExitDialogListener();
        final boolean added = exitDialog.isAdded();
        // Calling show on a fragment that is already added would add it twice, so that case is
        // skipped.
        if (!added) {
            exitDialog.show(getTxnManager(), tag);
        }
    }

    private void showAdDialog() {
        final String adTag = ImageDialog.class.getName();
        adDialog = (ImageDialog) getTxnManager().findFragmentByTag(adTag);
        if (adDialog == null) {
            // Reached only after onBackPressed has checked that interstitialAd is non-null, so
            // getImage is called on a loaded ad.
            adDialog = ImageDialog.newInstance(ImageDialog.TYPE_COMPILE, interstitialAd.getImage());
        }
        adDialog.listener = createAdDialogListener();
        final boolean added = adDialog.isAdded();
        if (!added) {
            adDialog.show(getTxnManager(), adTag);
        }

        //广告统计 退出应用页展现
        if (isStatAdEnabled()) {
            // The same device id lookup and the same value 7 are used by the show, click and
            // download reports for this dialog.
            String did = DeviceIds.getDid(getApplicationContext(), "com.belribex");
            StatsReporter.reportAdShow(7, interstitialAd.getId(), did);
        }
    }

    private ImageDialog.ImageDialogListener createAdDialogListener() {
        adDialogListener = new ImageDialog.ImageDialogListener() {
            @Override
            public void onImageClick() {
                // Guards against clicks after the ad object has been lost, since the fields below
                // are read from it.
                if (null == interstitialAd) {
                    return;
                }
                //广告统计 退出应用页点击
                String id = interstitialAd.getId();
                if (isStatAdEnabled()) {
                    StatsReporter.reportAdClick(7, id, DeviceIds.getDid(getApplicationContext(), "com.belribex"));
                }

                // {	广告类型 1：打开网页；2：打开app的指定activity；3：下载应用；4：打开会员页面}
                String linkId = interstitialAd.getLinkId();
                // A link type outside "1" to "4" matches no case, so the click only records the
                // statistics above.
                switch (interstitialAd.getLinkType()) {
                    case "1":
                        if (isStatAdEnabled()) {
                            WebActivity.startWithAd(HomePageActivity.this, linkId, id, isStatAd);
                        } else {
                            WebActivity.start(HomePageActivity.this, linkId);
                        }
                        break;
                    case "2":
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(linkId);
                        intent.setData(content_url);
                        // An ACTION_VIEW intent is started only when some activity can handle the
                        // URI, which avoids an ActivityNotFoundException for unknown schemes.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                        break;
                    case "3":
                        //广告统计 退出应用页下载
                        if (isStatAdEnabled()) {
                            StatsReporter.reportAdDownload(7, id, DeviceIds.getDid(HomePageActivity.this, "com.belribex"));
                        }

                        // The stat flag, the value 7 and the ad id go to the download service, so
                        // download progress can be tied back to this ad.
                        DownLoadService.start(getApplicationContext(), linkId, "", false, isStatAd, 7, id);
                        break;
                    case "4":
                        PaymentActivity.launch(HomePageActivity.this, "从AD");
                        break;
                }
            }

            @Override
            public void onPrimaryClick() {
                // 继续
                adDialog.dismiss();
            }

            @Override
            public void onSecondaryClick() {
                // 退出
                try {
                    // Analytics failures are swallowed so they can never block the exit.
                    MobclickAgent.onEvent(HomePageActivity.this, "main_exit");
                } catch (Exception e) {
                }
                // Calls Activity's own back handling directly, skipping this class's override,
                // which would otherwise show the dialog again instead of leaving.
                HomePageActivity.super.onBackPressed();
            }
        };
        return adDialogListener;
    }

    private ConfirmDialog.ConfirmListener createExitDialogListener() {
        exitDialogListener = new ConfirmDialog.ConfirmListener() {
            @Override
            public final void onAffirm() {
                // "确定"
                try {
                    MobclickAgent.onEvent(HomePageActivity.this, "main_exit");
                } catch (Exception e) {
                }
                // As in the ad dialog, the superclass back handling is used so confirming leaves
                // the screen instead of reopening the dialog.
                HomePageActivity.super.onBackPressed();
            }

            @Override
            public void onCancel() {
                // "取消"
                exitDialog.dismiss();
            }
        };
        return exitDialogListener;
    }

    private void clearLocationAndWeather() {
        AppSettings.getInstance(this).setLocation(null);
        AppSettings.getInstance(this).setLatitude(null);
        AppSettings.getInstance(this).setLongitude(null);
        AppSettings.getInstance(this).setTemperature(null);
    }

    @Override
    protected final void initViews() {
        // Paints the root view with a top-to-bottom gradient between two color resources.
        DrawableFactory.gradientBuilder()
                .setGradient(GradientDrawable.Orientation.TOP_BOTTOM, getResources().getColor(R.color.b_), getResources().getColor(R.color.b9))
                .applyTo(mLayoutRoot);

        mRvPoster.addOnScrollListener(new PagerSnapScrollListener());
        // The two dimension resources are converted from dp to pixels before they reach the layout
        // manager.
        mRvPoster.setLayoutManager(new PosterLayoutManager(DensityUtil.dpToPx(this, getResourceFloat(this, R.dimen.cv)), DensityUtil.dpToPx(this, getResourceFloat(this, R.dimen.cw))));
        posterList = new ArrayList<>();
        posterAdapter = new PosterAdapter(this, posterList);
        // Access rules by poster type: 2 opens the web poster, 1 opens when its free field
        // contains "1" or the user is paid, and 3 opens only for paid users. Locked posters go to
        // the payment screen. For example, a type 1 poster with free "0" and isPaid false launches
        // PaymentActivity.
        posterAdapter.listener = new PosterAdapter.OnPosterClickListener() {
            @Override
            public void onPosterClick(PinsPosterHomeResult.PosterBean posterBean) {
                if (posterBean != null) {
                    int type = posterBean.getType();
                    // Only types 1 and 2 get a label, so a type 3 click is reported with an empty
                    // string.
                    String typeTxt = "";
                    if (type == 2) {
                        typeTxt = "H5";
                    } else if (type == 1) {
                        typeTxt = "模板";
                    }
                    AnalyticsHelper.reportEvent(HomePageActivity.this, "main_post_item_click", typeTxt);
                    if (type == 2) {
                        // H5海报
                        openH5Poster(posterBean);
                    } else if (type == 1) {
                        // 模板海报
                        measureScreen();
                        if (posterBean.getFree().contains("1") || isPaid) {
                            openTemplatePoster(posterBean);
                        } else {
                            PaymentActivity.launch(HomePageActivity.this, "从海报墙");
                        }
                    } else if (type == 3) {
                        // 模板海报（付费）
                        measureScreen();
                        if (isPaid) {
                            openTemplatePoster(posterBean);
                        } else {
                            PaymentActivity.launch(HomePageActivity.this, "从海报墙");
                        }
                    }
                }
            }
        };
        mRvPoster.setAdapter(posterAdapter);

        // Lays out any tag views already present in the layout. setupBottomTags calls this again
        // after it adds server tags.
        adjustTagMargins();
    }


    @Override
    protected final void initData() {
        // When the account check fails, the dialog from checkAuthorized is left showing, and
        // config, license checks, the placeholder and verification are all skipped.
        if (!checkAuthorized()) {
            return;
        }

        UserPrefs.requestBindInfo();
        fetchConfig();
        LicenseChecker.check(this, PinsStrings.titleText, PinsStrings.descriptionText);

        // An empty bean is inserted so the carousel has one item before the server list arrives.
        // fetchPosterHome clears it only when the response has entries.
        PinsPosterHomeResult.PosterBean poster = new PinsPosterHomeResult.PosterBean();
        posterList.add(poster);
        posterAdapter.notifyDataSetChanged();

        // Starts the asynchronous payment verification with this activity as callback, which leads
        // to onVerified.
        requestPermissions();
    }

    private void fetchQuitAd() {
        AppSettings appSettings = AppSettings.getInstance(this);
        // AppSettings keeps the switch from the last applyConfig. When it is off, no request is
        // made and back always shows the plain exit dialog.
        if (!appSettings.isAdQuitApp()) {
            // 退出应用广告开关为关，则不需要请求退出应用广告.
            return;
        }
        CameraApi.getAdRequest(this, "getQuitAppAd.php")
                .tag(this)
                .execute(new ApiResultCallback<ApiResult<PinsADResult>>(ApiResult.class, this) {
                    private void handleResult(ApiResult<PinsADResult> result) {
                        PinsADResult data = result.getData();
                        if (data == null) {
                            return;
                        }
                        // Only type "1" responses carry a usable interstitial. Any other type
                        // leaves interstitialAd and isStatAd unchanged.
                        if ("1".equals(data.getType())) {
                            PinsADResult.InterstitialBean interstitial = data.getInterstitial();
                            if (null != interstitial) {
                                interstitialAd = interstitial;
                                String statFlag = interstitialAd.getIsStatAd();
                                // Integer.parseInt accepts only a plain decimal string. A flag of
                                // "1" gives isStatAd 1 and turns reporting on.
                                isStatAd = Integer.parseInt(statFlag);
                            }
                        }
                    }

                    @Override
                    public void onRequestStart(BaseHttpRequest request) {
                    }

                    @Override
                    public void onDataLoaded(ApiResult response) {
                        handleResult(response);
                    }
                });
    }

    @OnClick({R.id.layout_long_picture})
    public void onClickLongPic() {
        try {
            MobclickAgent.onEvent(this, "main_long_pic_click");
        } catch (Exception e) {
        }
        MainActivity.startLongPic(this);
    }

    @OnClick({R.id.layout_poster_maker})
    public void onCLickDesign() {
        try {
            MobclickAgent.onEvent(this, "main_post_function_click");
        } catch (Exception e) {
        }

        PosterSelectActivity.start(this, null, null);
    }

    @OnClick({R.id.layout_pin_photo})
    public void onClickPinTu() {
        try {
            MobclickAgent.onEvent(this, "main_pins_function_click");
        } catch (Exception e) {
        }
        MainActivity.start(this);
    }

    @OnClick({R.id.iv_setting})
    public void onCLickSetting() {
        try {
            MobclickAgent.onEvent(this, "main_setting_click");
        } catch (Exception e) {
        }

        SettingActivity.start(this);
    }

    //获取海报列表数据
    private void fetchPosterHome() {
        // The server receives "1" for paid users and "0" otherwise, taken from the cached isPaid
        // at the moment of the call.
        String isPay = isPaid ? "1" : "0";

        Map<String, String> params = new HashMap<>();
        params.put("isPay", isPay);
        CameraApi.getBaseUrlRequest(this, "getPosterHome.php")
                .params(params)
                .tag(this)
                .execute(new ApiResultCallback<ApiResult<PinsPosterHomeResult>>(ApiResult.class, this) {
                    @Override
                    public void onDataLoaded(ApiResult response) {
                        handleResult(response);
                    }

                    private void handleResult(final ApiResult<PinsPosterHomeResult> result) {
                        PinsPosterHomeResult data = result.getData();
                        if (data == null) {
                            return;
                        }

                        List<PinsPosterHomeResult.PosterBean> list = data.getList();
                        // A null or empty list keeps the current items, so the placeholder or the
                        // earlier posters stay visible.
                        if (list != null && list.size() > 0) {
                            posterList.clear();
                            for (PinsPosterHomeResult.PosterBean bean : list) {
                                // Null entries from the server are dropped before they reach the
                                // adapter.
                                if (bean != null) {
                                    posterList.add(bean);
                                }
                            }
                            if (posterList.size() > 0) {
                                posterAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    private void openH5Poster(PinsPosterHomeResult.PosterBean posterBean) {
        String url = posterBean.getUrl();
        // A web poster without a URL does nothing when clicked.
        if (url != null) {
            WebActivity.start(this, url);
        }
    }


    private void openTemplatePoster(PinsPosterHomeResult.PosterBean posterBean) {
        String ppcId = posterBean.getPPCId();
        String ppId = posterBean.getPPId();
        String url = posterBean.getUrl();
        String md5 = posterBean.getMd5();
        // A local template is reused only when both the URL and the checksum are present.
        // Otherwise the method goes straight to PosterSelectActivity.
        if (url != null && md5 != null) {
            // The file name is the text after the last slash. For example, "x/y/b.wf" gives
            // "b.wf". A URL with no slash, or only a leading one, skips the scan.
            int pos = url.lastIndexOf("/");
            if (pos > 0 && pos < url.length()) {
                String name = url.substring(pos + 1, url.length());
                File dir = new File(AppDirs.getPosterDir(this).getAbsolutePath());
                if (dir.exists()) {
                    File[] files = dir.listFiles();
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            String fileName = file.getPath();
                            // Only files with the .wf extension are compared, and only by their
                            // bare name after the last path separator.
                            if (fileName.endsWith(".wf")) {
                                pos = fileName.lastIndexOf("/");
                                if (pos >= 0 && pos < (fileName.length() - 1)) {
                                    fileName = fileName.substring(pos + 1, fileName.length());
                                    if (fileName.equals(name)) {
                                        // The name must match and the file's MD5 must equal the
                                        // server checksum, so a stale or partial download with the
                                        // same name falls through to the select screen.
                                        if (CryptoHelper.md5(file).equals(md5)) {
                                            PinsPosterResult.PosterBean posterResult = new PinsPosterResult.PosterBean();
                                            posterResult.setId(ppId);
                                            posterResult.setUrl(url);
                                            posterResult.setMd5(md5);
                                            posterResult.setImage(posterBean.getImage());
                                            // The first verified match opens the editor with mode
                                            // 2 and a poster built from the home item's ids and
                                            // image. The return prevents the fallback below from
                                            // also running.
                                            MainActivity.startForPoster(this, 2, posterResult);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Fallback when no verified local file exists: the select screen gets the category and
        // poster ids so it can locate this poster.
        PosterSelectActivity.start(this, ppcId, ppId);
    }

    /**
     * 校验账号信息
     *
     * @return 账号信息有效返回true，否则false
     */
    private boolean checkAuthorized() {
        // The offline-timeout check receives the current connectivity. A false result blocks the
        // screen behind a dialog that cannot be cancelled.
        if (!SignatureUtils.checkOfflineTimeout(this, PinsApplication.isConnected())) {
            final TwoButtonDialog dialog = new TwoButtonDialog(this, getString(R.string.ca), null, getString(R.string.aa));
            dialog.setCancelable(false);
            dialog.show();
            // Only the cancel button is wired here, and it finishes the activity, so the user
            // cannot stay on an unauthorized home screen.
            dialog.cancelListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomePageActivity.this.finish();
                }
            };
            return false;
        }
        return true;
    }

    private void checkUpdate() {
        String channel = PinsApplication.getChannel();
        Map<String, String> params = new HashMap<>();
        params.put("chn", channel);
        CameraApi.getCameraSeries(this, "update.php")
                .params(params)
                .tag(this)
                .execute(new ApiResultCallback<ApiResult<AppUpdateInfoResult>>(ApiResult.class, this) {
                    @Override
                    public void onError(HttpResult response) {
                        // Update information is read in onError from the response data cast to
                        // ApiResult. A missing result still lets the splash ad run.
                        ApiResult result = (ApiResult) response.data;
                        if (result == null) {
                            showSplashAd();
                            return;
                        }
                        // Code "1" with data shows the update dialog, code "2" does nothing, and
                        // any other code falls through to the splash ad.
                        switch (result.getCode()) {
                            case "1":
                                final AppUpdateInfoResult data = (AppUpdateInfoResult) result.getData();
                                if (data == null) {
                                    showSplashAd();
                                    return;
                                }

                                AnalyticsHelper.reportEvent(HomePageActivity.this, "update_alert_new_version", "自动检测");
                                // Set before the dialog is shown so any later showSplashAd call on
                                // this screen stays silent.
                                isUpdateDialogShown = true;
                                final String tag = UpdateDialogFragment.class.getName();
                                FragmentManager newVersionFM = getFragmentManager();
                                UpdateDialogFragment fragment = (UpdateDialogFragment) newVersionFM.findFragmentByTag(tag);
                                if (fragment == null) {
                                    fragment = UpdateDialogFragment.newInstance(data);
                                }
                                if (fragment != null) {
                                    // A dialog already added under this tag is not shown again.
                                    if (fragment.isAdded()) {
                                        return;
                                    }
                                    fragment.show(newVersionFM, tag);
                                    return;
                                }
                                break;
                            case "2":
                                break;
                            default:
                                showSplashAd();
                                break;
                        }
                    }

                    @Override
                    public void onDataLoaded(ApiResult response) {
                        // A normal data response carries no update, so the flow continues to the
                        // splash ad.
                        showSplashAd();
                    }
                });
    }

    private void fetchConfig() {
        // Refreshes isPaid so the config request reports the current payment state.
        measureScreen();
        String isPay = isPaid ? "1" : "0";
        Map<String, String> params = new HashMap<>();
        params.put("isPay", String.valueOf(isPay));
        params.put("device", DeviceIds.getDid(this, "com.belribex"));
        params.put("chn", PinsApplication.getChannel());
        CameraApi.getCameraSeries(this, "getConfig.php")
                .params(params)
                .tag(this)
                .execute(new ApiResultCallback<ApiResult<PinsGlobalConfigResult>>(ApiResult.class, this) {
                    @Override
                    public void onDataLoaded(ApiResult response) {
                        handleResult(response);
                    }

                    private void handleResult(final ApiResult<PinsGlobalConfigResult> result) {
                        PinsGlobalConfigResult data = result.getData();
                        // applyConfig returns false only when it has started checkUpdate, and in
                        // that case checkUpdate decides whether the splash ad appears.
                        if (applyConfig(data)) {
                            showSplashAd();
                        }
                    }

                    @Override
                    public void onError(HttpResult response) {
                        super.onError(response);
                        // A failed config request still leads to the splash ad, using the ad
                        // switches saved earlier in AppSettings.
                        showSplashAd();
                    }
                });
    }

    /**
     * 应用服务器下发的全局配置项
     *
     * @param data 全局配置项
     * @return 如果需要更新则返回false，否则true
     */
    private boolean applyConfig(PinsGlobalConfigResult data) {
        // A missing config changes nothing and returns true, so the caller goes on to the splash
        // ad.
        if (data == null) {
            return true;
        }
        AppSettings appSettings = AppSettings.getInstance(this);
        final boolean checked = data.isAppCheck();
        // When the app-check flag is false the activity is finished, but the settings below are
        // still written.
        if (!checked) {
            // 未审核则关闭主页面
            this.finish();
        }

        //常见问题
        appSettings.setHelpUrl(data.getHelpUrl());
        //分享
        appSettings.setShareUrl(data.getShareUrl());

        //广告开关
        PinsGlobalConfigResult.AdSwitchBean adSwitch = data.getAdSwitch();
        // Without an adSwitch block every ad type is switched off, so stale switches from an
        // earlier config never survive.
        if (adSwitch == null) {
            appSettings.setAdSplash(false);
            appSettings.setAdInterstitial(false);
            appSettings.setAdLaunch(false);
            appSettings.setAdQuitApp(false);
            appSettings.setAdQuitPicEdit(false);
            appSettings.setAdGift(false);
        } else {
            appSettings.setAdSplash(adSwitch.isShanping());
            appSettings.setAdInterstitial(adSwitch.isInterstitial());
            appSettings.setAdLaunch(adSwitch.isLaunch());
            appSettings.setAdQuitApp(adSwitch.isQuitApp());
            appSettings.setAdQuitPicEdit(adSwitch.isQuitPicEdit());
            appSettings.setAdGift(adSwitch.isGifBox());
        }
        //礼包按钮
        setupGift(data.getGift());
        //底部标签
        setupBottomTags(data.getBottomTag());
        //更新检测
        String sAppVersion = data.getLatestAppVer();
        // Without a latest version string, no update check runs and the splash ad is allowed.
        if (sAppVersion == null) {
            return true;
        }
        VersionInfo latestVersion = new VersionInfo(sAppVersion);
        VersionInfo currentVersion = new VersionInfo(AppUtils.getVersionName(this));
        // VersionInfo comparison decides the update. Only a current version lower than the latest
        // one starts checkUpdate and returns false.
        if (currentVersion.compareTo(latestVersion) < 0) {
            //更新检测弹窗
            checkUpdate();
            return false;
        }
        return true;
    }

    private void setupGift(PinsGlobalConfigResult.GiftBean gift) {
        if (gift != null) {
            String icon = gift.getIcon();
            final String url = gift.getUrl();
            // The gift button gets an image and a click action only when both the icon and the
            // target URL are present.
            if (icon != null && url != null) {
                Glide.with(this).load(icon).centerCrop().fitCenter().into(mIvGift);
                mIvGift.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isPaid is refreshed before the analytics label is chosen, so the
                        // reported user type matches the current purchase state.
                        measureScreen();
                        String type = isPaid ? "Pro用户" : "普通用户";
                        AnalyticsHelper.reportEvent(HomePageActivity.this, "main_store_click", type);
                        WebActivity.start(HomePageActivity.this, url);
                    }
                });
            }
        }
    }

    private void setupBottomTags(List<PinsGlobalConfigResult.BottomTagBean> bottomTag) {
        if (bottomTag != null && bottomTag.size() > 0) {
            // Each non-null tag is inflated and appended to the end of the bottom row, so the row
            // follows the server's order.
            for (int i = 0; i < bottomTag.size(); i++) {
                final PinsGlobalConfigResult.BottomTagBean tag = bottomTag.get(i);
                if (tag != null) {
                    View itemView = LayoutInflater.from(this).inflate(R.layout.bj, null);
                    ImageView ivItemIcon = (ImageView) itemView.findViewById(R.id.df);
                    TextView tvTitleZh = (TextView) itemView.findViewById(R.id.ij);
                    TextView tvTitleEn = (TextView) itemView.findViewById(R.id.ii);
                    String icon = tag.getIcon();
                    if (icon != null) {
                        Glide.with(this).load(icon).centerCrop().fitCenter().into(ivItemIcon);
                    }
                    tvTitleZh.setText(tag.getNameZh());
                    tvTitleEn.setText(tag.getNameEn());

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String type = tag.getPbtId();
                            AnalyticsHelper.reportEvent(HomePageActivity.this, "main_tag_function_click", type);
                            // Jump type 1 opens payment, 2 opens the content as a web page and 3
                            // downloads the content only when it ends in ".apk". Other values only
                            // report the event.
                            switch (tag.getJumpType()) {
                                case 1:
                                    PaymentActivity.launch(HomePageActivity.this, "从首页Tag");
                                    break;
                                case 2:
                                    String jumpUrl = tag.getJumpContent();
                                    if (jumpUrl != null) {
                                        WebActivity.start(HomePageActivity.this, jumpUrl);
                                    }
                                    break;
                                case 3:
                                    String apkUrl = tag.getJumpContent();
                                    if (apkUrl != null && apkUrl.endsWith(".apk")) {
                                        // Tag downloads pass zero and empty strings for the ad
                                        // statistics arguments, so they are not tied to any ad.
                                        DownLoadService.start(HomePageActivity.this.getApplicationContext(), apkUrl, "", false, 0, 0, "");
                                    }
                                    break;
                            }
                        }
                    });

                    // Each tag is 77dp wide. adjustTagMargins uses the same 77 when it spreads
                    // three or fewer tags.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dpToPx(this, 77), ViewGroup.LayoutParams.WRAP_CONTENT);
                    mLayoutBottomTag.addView(itemView, params);
                }
            }
            adjustTagMargins();
        }
    }

    private void adjustTagMargins() {
        // Only visible children are measured and given margins. Hidden tag views keep their
        // existing layout parameters.
        List<View> childs = new ArrayList<>();
        int childCount = mLayoutBottomTag.getChildCount();
        for (int i = 0; i < childCount; i++) {
            int visibility = mLayoutBottomTag.getChildAt(i).getVisibility();
            if (visibility == View.VISIBLE) {
                childs.add(mLayoutBottomTag.getChildAt(i));
            }
        }
        int size = childs.size();
        // With more than three visible tags every tag gets a fixed 13dp margin on each side.
        if (size > 3) {
            for (int i = 0; i < size; i++) {
                View childAt = childs.get(i);
                LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) childAt.getLayoutParams();
                itemParams.leftMargin = DensityUtil.dpToPx(this, 13);
                itemParams.rightMargin = DensityUtil.dpToPx(this, 13);
                childAt.setLayoutParams(itemParams);
            }
        } else {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            // The screen width is converted from pixels to dp, so it can be compared with the dp
            // tag widths.
            int dpWidth = (int) (outMetrics.widthPixels / outMetrics.density);
            int sumTagW = 0;
            for (int i = 0; i < size; i++) {
                sumTagW += 77;
            }
            // The leftover width is split evenly on both sides of each tag. For example, a 360dp
            // screen with 3 tags gives (360 - 24 - 231) / 3 / 2 = 17.5dp per side. Float division
            // means zero tags cause no exception, and the loop below then does nothing.
            float margin = (float) (dpWidth - 24 - sumTagW) / size / 2;
            for (int i = 0; i < size; i++) {
                View childAt = childs.get(i);
                LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) childAt.getLayoutParams();
                itemParams.leftMargin = DensityUtil.dpToPx(this, margin);
                itemParams.rightMargin = DensityUtil.dpToPx(this, margin);
                childAt.setLayoutParams(itemParams);
            }
        }
    }

    private void showSplashAd() {
        final AppSettings appSettings = AppSettings.getInstance(this);
        final String lastSplashId = appSettings.getLastSplashId();
        final boolean splashEnabled = appSettings.isAdSplash();
        // The splash request is skipped when the update dialog has been shown or the splash switch
        // from config is off.
        if (!isUpdateDialogShown && splashEnabled) {
            CameraApi.getAdRequest(this, "getShanping.php")
                    .tag(this)
                    .execute(new ApiResultCallback<ApiResult<PinsADResult>>(ApiResult.class, this) {
                        @Override
                        public void onRequestStart(BaseHttpRequest request) {

                        }

                        @Override
                        public void onDataLoaded(ApiResult response) {
                            handleResult(response);
                        }

                        private void handleResult(final ApiResult<PinsADResult> result) {
                            final PinsADResult pinsADResult = result.getData();
                            String currentSplashId = null;
                            if (pinsADResult != null) {
                                PinsADResult.InterstitialBean interstitial = pinsADResult.getInterstitial();
                                if (interstitial != null) {
                                    currentSplashId = interstitial.getId();
                                }
                            }
                            // A splash whose id equals the last stored one is not shown again, and
                            // a response without an id is ignored.
                            if (currentSplashId == null || currentSplashId.equals(lastSplashId)) {
                                return;
                            }
                            SplashADFragment splashFragment = SplashADFragment.newInstance(pinsADResult);
                            FragmentManager fm = getFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.add(splashFragment, "SplashADFragment");
                            // commitAllowingStateLoss lets the fragment be added even when the
                            // response arrives after the activity state has been saved.
                            ft.commitAllowingStateLoss();
                            // The id is stored only after the fragment is committed, so the next
                            // launch skips this same splash.
                            appSettings.setLastSplashId(currentSplashId);
                        }
                    });
        }
    }

    /**
     * 判定付费状态是否有变化
     */
    public final void measureScreen() {
        // Re-runs verification and updates the cached isPaid when the result differs. Callers use
        // it right before decisions that depend on payment state.
        boolean changed = PaymentValidator.verify(this, PinsStrings.titleText, PinsStrings.descriptionText);
        if (isPaid != changed) {
            isPaid = changed;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1011, RESULT_OK syncs the stored ids and continues as verified. Any
        // other result starts the asynchronous verification again.
        if (requestCode == 1011) {
            if (resultCode == Activity.RESULT_OK) {
                PaymentValidator.syncStoredIds(this);
                onVerified();
            } else {
                requestPermissions();
            }
        }
    }

    private void requestPermissions() {
        try {
            // Exceptions from the verification call are swallowed, so a failure here leaves the
            // screen running without calling onVerified.
            PaymentValidator.verifyAsync(this, this, PinsStrings.titleText, PinsStrings.descriptionText);
        } catch (Exception e) {
        }
    }

    @Override
    public final void onVerified() {
        try {
            // 下载海报列表
            fetchPosterHome();

            // The binding dialog is shown only when checkBinding returns true, and bind info is
            // requested again in every case.
            final boolean credentialsReady = UserPrefs.checkBinding(HomePageActivity.this);
            if (credentialsReady) {
                UserPrefs.showBindingDialog(HomePageActivity.this);
            }
            UserPrefs.requestBindInfo();
        } catch (Exception e) {
        }
    }

    /**
     * Delivered on the main thread because the handler ends up touching the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProPurchasedEvent msg) {
        // 刷新海报
        fetchPosterHome();
    }
}
