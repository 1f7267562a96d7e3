/*
 * Settings screen that shows the app version and pro binding state, toggles image quality, starts
 * pro purchase or account binding, checks for updates, and shares the app's web page through the
 * Umeng share SDK. onCreate binds views; initViews then styles the pro button and top container,
 * restores the quality switch from UserPrefs, and builds the share listener and proDialog. After
 * that, initData loads the share URL and shows the binding state. isPro is refreshed in onResume
 * and gates the quality switch. onActivityResult passes a successful 1011 result back to the
 * caller and closes the screen; otherwise it refreshes the button text when BindingActivity
 * reports a bind result.
 */
package com.belribex.pins;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cameras.pintucam.R;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.belribex.anycam.binding.BindingActivity;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.pins.api.entity.ApiResult;
import com.belribex.pins.api.entity.AppUpdateInfoResult;
import com.belribex.pins.widget.SwitchButton;

import java.util.HashMap;
import java.util.Map;
import org.greenrobot.eventbus.EventBus;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends BaseActivity {

    @BindView(R.id.bl)
    ImageView close;
    @BindView(R.id.g1)
    LinearLayout topContainer;
    @BindView(R.id.h_)
    SwitchButton imageQuality;
    @BindView(R.id.ew)
    Button upToPro;
    @BindView(R.id.f4)
    TextView pins;
    @BindView(R.id.g2)
    TextView ver;
    /**
     * Set from PaymentValidator on every onResume and read by the quality switch's canSwitch.
     * Because onResume runs before the user can touch the switch, it is current when the switch is
     * used.
     */
    private boolean isPro;
    /**
     * Created once in initViews, while upToProClick replaces its two listeners each time before
     * showing it.
     */
    private TwoButtonDialog proDialog;
    private UMShareAPI shareApi;
    private UMShareListener shareListener;
    /**
     * Loaded from AppSettings in initData. Every share button sends this same URL with the same
     * title and description strings.
     */
    private String shareUrl;

    /**
     * Uses request code 1011, the same code onActivityResult checks, so a RESULT_OK forwarded from
     * this screen reaches the caller under 1011 as well.
     */
    public static void start(Activity activity) {
        Intent it = new Intent(activity, SettingActivity.class);
        activity.startActivityForResult(it, 1011);
        slideVertical(activity, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_);
        ButterKnife.bind(this);
        initViews();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK under 1011 is passed on as this screen's own result with the same data.
        // ProPurchasedEvent is then posted on the default EventBus and the screen closes, and the
        // return skips the binding check below.
        if (requestCode == 1011) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, data);
                EventBus.getDefault().post(new ProPurchasedEvent());
                onBackPressed();
                return;
            }
        }
        // When getBindResult gives a non-zero value for this result, the button text is rebuilt
        // from the stored pid, pname and user type.
        if (BindingActivity.getBindResult(requestCode, data) != 0) {
            showBindingState();
        }
    }

    @Override
    protected void initViews() {
        setTransition(true, 1);
        // The asset font is applied to both labels. The version label keeps its layout text and
        // appends a dot and the build number, so layout text 2.1 with build 37 shows 2.1.37.
        Typeface pf = Typeface.createFromAsset(getAssets(), "fonts/ChromeBlack-Normal.ttf");
        pins.setTypeface(pf);
        ver.setTypeface(pf);
        String builderNumber = AppUtils.getBuildNumber(this);
        ver.setText(ver.getText() + "." + builderNumber);
        //button color
        DrawableFactory.gradientBuilder()
                .setCornerRadius(this, getResourceFloat(this, R.dimen.e2))
                .setGradient(GradientDrawable.Orientation.LEFT_RIGHT,
                        getResources().getColor(R.color.cl),
                        getResources().getColor(R.color.ck))
                .applyTo(upToPro);
        //top background color
        DrawableFactory.GradientDrawableBuilder builder = DrawableFactory.gradientBuilder();
        // shape is set directly on the builder before the chained calls, which makes the top
        // background a rectangle with corner radius from dimen e3 and one solid color.
        builder.shape = GradientDrawable.RECTANGLE;
        builder.setCornerRadius(this, getResourceFloat(this, R.dimen.e3))
                .setSolidColor(getResources().getColor(R.color.cm))
                .applyTo(topContainer);

        //根据上次设置确定的状态
        if (UserPrefs.getImageQuality(this) == 0) {
            imageQuality.setIsLeft(true);
        } else {
            imageQuality.setIsLeft(false);
        }
        imageQuality.setSwitchCallBack(new SwitchButton.SwitchCallBack() {
            // For non-pro users, an event is logged, PaymentActivity opens, and false is returned
            // so SwitchButton is told not to switch.
            @Override
            public boolean canSwitch() {
                if (isPro) {
                    return true;
                }
                AnalyticsHelper.reportEvent(SettingActivity.this, "pro_introduction", "从设置");
                PaymentActivity.launch(SettingActivity.this, "从设置");
                return false;
            }

            @Override
            public void onSwitched(boolean isLeft) {
                // Left stores 0 and right stores 1, the same mapping that initViews reads back at
                // startup.
                if (isLeft) {
                    UserPrefs.setImageQuality(SettingActivity.this, 0);
                } else {
                    UserPrefs.setImageQuality(SettingActivity.this, 1);
                }
            }
        });

        //share_listener
        shareListener = new UMShareListener() {
            // Unlike SaveActivity's listener, each outcome here is also logged as a
            // setting_share_result event before the toast.
            @Override
            public void onResult(ShareMedia share_media) {
                AnalyticsHelper.reportEvent(SettingActivity.this, "setting_share_result", "成功");
                Toast.makeText(SettingActivity.this, getString(R.string.dj), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(ShareMedia share_media, Throwable throwable) {
                AnalyticsHelper.reportEvent(SettingActivity.this, "setting_share_result", "失败");
                Toast.makeText(SettingActivity.this, getString(R.string.di), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(ShareMedia share_media) {
                AnalyticsHelper.reportEvent(SettingActivity.this, "setting_share_result", "取消");
                Toast.makeText(SettingActivity.this, getString(R.string.dh), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onStart(ShareMedia share_media) {

            }
        };
        proDialog = new TwoButtonDialog(this, getResources().getString(R.string.bp));
    }

    @Override
    protected void initData() {
        shareApi = UMShareAPI.get(this);
        shareUrl = AppSettings.getInstance(this).getShareUrl();
        showBindingState();
    }

    /**
     * With a non-empty pid, the button shows a type label, a full-width colon, the pname and a
     * suffix. The type uses bz when the pid is "1" and bv otherwise, and the suffix uses by unless
     * the user type is "0", in which case it uses bx. With no pid, the button shows bo.
     */
    private void showBindingState() {
        if (!PaymentValidator.getPid(this).equals("")) {  //如果有pid存在
            String str = getString(R.string.bv);
            String type = PaymentValidator.getPid(this).equals("1") ? getString(R.string.bz) : str;
            String s = getString(R.string.bx);
            String unbind = !UserPrefs.getUserType(PinsApplication.context).equals("0") ? getString(R.string.by) : s;
            upToPro.setText(type + "：" + PaymentValidator.getPname(this) + unbind);
        } else {
            upToPro.setText(getResources().getString(R.string.bo));
        }
    }

    @OnClick(R.id.bl)
    public void closeClick() {
        onBackPressed();
    }

    @OnClick(R.id.ew)
    public void upToProClick() {
        // With a puid and user type "0", the dialog's cancel button deletes the QQ and WEIXIN
        // authorizations, clears user data and refreshes the button text, while confirm does
        // nothing. Without a puid, or when the user type is neither "0" nor "1", BindingActivity
        // starts.
        if (!PaymentValidator.getPuid(this).equals("") && UserPrefs.getUserType(PinsApplication.context).equals("0")) {
            proDialog.cancelListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UMShareAPI.get(SettingActivity.this).deleteOauth(SettingActivity.this, ShareMedia.QQ, null);
                    UMShareAPI.get(SettingActivity.this).deleteOauth(SettingActivity.this, ShareMedia.WEIXIN, null);
                    UserPrefs.clearUserData();
                    showBindingState();
                }
            };
            proDialog.confirmListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            };
            proDialog.setCancelable(true);
            proDialog.show();
        } else if (!PaymentValidator.getPuid(this).equals("") && UserPrefs.getUserType(PinsApplication.context).equals("1")) {

        } else {
            BindingActivity.start(this);
        }
    }

    @OnClick(R.id.e3)
    public void updateContainerClick() {
        // The analytics call is wrapped so that any exception it throws cannot stop the update
        // check.
        try {
            MobclickAgent.onEvent(this, "setting_update");
        } catch (Exception e) {
        }
        String channelId = PinsApplication.getChannel();
        final Map<String, String> params = new HashMap<>();
        params.put("chn", channelId);
        CameraApi.getCameraSeries(this, "update.php").params(params).tag(this)
                .execute(new ApiResultCallback<ApiResult<AppUpdateInfoResult>>(ApiResult.class, this) {

            // The answer is handled here rather than in the empty onDataLoaded. Code "2" shows a
            // short toast, code "1" with info opens the update dialog, and a missing body or any
            // other code does nothing.
            @Override
            public void onError(HttpResult<ApiResult<AppUpdateInfoResult>> error) {
                ApiResult result = error.data;
                if (result == null) {
                    return;
                }
                String code = result.getCode();
                switch (code) {
                    case "2":
                        Toast.makeText(getApplicationContext(), getString(R.string.c_), Toast.LENGTH_SHORT).show();
                        break;
                    case "1":
                        AppUpdateInfoResult infoResult = (AppUpdateInfoResult) result.getData();
                        if (infoResult == null)
                            return;
                        //statistic 手动检测
                        AnalyticsHelper.reportEvent(SettingActivity.this,
                                "update_alert_new_version", "手动检测");

                        String tag = UpdateDialogFragment.class.getName();
                        FragmentManager fm = getFragmentManager();
                        UpdateDialogFragment dialogFragment =
                                (UpdateDialogFragment) fm.findFragmentByTag(tag);
                        // An existing dialog with the same tag is reused, and one already added is
                        // not shown again, so repeated taps open at most one update dialog.
                        if (dialogFragment == null)
                            dialogFragment = UpdateDialogFragment.newInstance(infoResult);
                        if (dialogFragment != null) {
                            if (dialogFragment.isAdded())
                                return;
                            dialogFragment.show(fm, tag);
                        }
                        break;
                }
            }

            @Override
            public void onDataLoaded(ApiResult<AppUpdateInfoResult> result) {

            }
        });
    }

    @OnClick(R.id.e5)
    public void gettingStartContainerClick() {
        WebActivity.start(this, AppSettings.getInstance(this).getHelpUrl());
    }

    @OnClick(R.id.e7)
    public void sendFeedbackContainerClick() {
        FeedbackActivity.start(this);
    }

    /**
     * Each share button logs a setting_share event naming its target, then shares shareUrl as a
     * web page titled with R.string.co and described by R.string.c7. Only the SINA share adds the
     * R.string.ci text.
     */
    @OnClick(R.id.dx)
    public void shareQqClick() {
        AnalyticsHelper.reportEvent(this, "setting_share", "QQ");
        ShareHelper.shareWebPage(this, shareUrl, getString(R.string.co),
                getString(R.string.c7), null, ShareMedia.QQ, shareListener);
    }

    @OnClick(R.id.dy)
    public void shareSinaClick() {
        AnalyticsHelper.reportEvent(this, "setting_share", "微博");
        String content = getResources().getString(R.string.ci);

        ShareHelper.shareWebPage(this, shareUrl, getString(R.string.co),
                getString(R.string.c7), content, ShareMedia.SINA, shareListener);
    }

    @OnClick(R.id.dz)
    public void shareWechatClick() {
        AnalyticsHelper.reportEvent(this, "setting_share", "微信");
        ShareHelper.shareWebPage(this, shareUrl, getString(R.string.co),
                getString(R.string.c7), null, ShareMedia.WEIXIN, shareListener);
    }

    @OnClick(R.id.e0)
    public void shareZoneClick() {
        AnalyticsHelper.reportEvent(this, "setting_share", "QQ空间");
        ShareHelper.shareWebPage(this, shareUrl, getString(R.string.co),
                getString(R.string.c7), null, ShareMedia.QZONE, shareListener);
    }

    @OnClick(R.id.dw)
    public void sharePyqClick() {
        AnalyticsHelper.reportEvent(this, "setting_share", "朋友圈");
        ShareHelper.shareWebPage(this, shareUrl, getString(R.string.co),
                getString(R.string.c7), null, ShareMedia.WEIXIN_CIRCLE, shareListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on every resume, so a change in purchase state made while another screen was
        // in front is seen by canSwitch.
        isPro = PaymentValidator.verify(this, PinsStrings.titleText, PinsStrings.descriptionText);
    }
}
