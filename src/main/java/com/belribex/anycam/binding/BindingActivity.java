/*
 * Binds the purchased Pro to a WeChat or QQ account through umeng platform login. Each step is a
 * ResultDialog, and the activity has no content view of its own. The launch helpers that set the
 * ask extra first show the mode-1 dialog; without it the activity goes straight to the mode-2
 * account choice, and only start() opens it for a result. A chosen account runs signIn, whose
 * success callback reaches onBound to store the platform id, user id and nickname through
 * PaymentValidator and show the mode-6 dialog. Every cancel path finishes the activity, and
 * onActivityResult must forward to UMShareAPI for the login callback to arrive.
 */
package com.belribex.anycam.binding;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.belribex.pins.BaseActivity;
import com.belribex.pins.PaymentValidator;
import com.belribex.pins.ResultDialog;
import com.belribex.pins.ShareMedia;
import com.belribex.pins.UserPrefs;
import com.cameras.pintucam.R;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;

import java.util.Map;

/**
 * 把已购买的Pro绑定到微信/QQ账号（umeng授权登录），结果用ResultDialog的绑定对话框展示。
 * pid: "1" 微信, "2" QQ；puid: 平台用户id；pname: 昵称
 */
public class BindingActivity extends BaseActivity {
    /**
     * Request code used by start(); getBindResult answers only for this code.
     */
    private static final int REQUEST_BIND = 1012;
    private static final String EXTRA_ASK = "ask";
    private static final String EXTRA_BIND_RESULT = "bind_result";

    /**
     * 先询问是否绑定（ResultDialog模式1），再选择账号
     */
    public static void launch(Activity activity) {
        Intent it = new Intent(activity, BindingActivity.class);
        it.putExtra(EXTRA_ASK, true);
        activity.startActivity(it);
    }

    public static void launchFromContext(Context context) {
        Intent it = new Intent(context, BindingActivity.class);
        it.putExtra(EXTRA_ASK, true);
        // A non-Activity context has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK here.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    /**
     * 直接选择账号（ResultDialog模式2）
     */
    public static void launchAfterVerify(Activity activity) {
        activity.startActivity(new Intent(activity, BindingActivity.class));
    }

    public static void start(Activity activity) {
        // The only launcher that asks for a result, so only its caller can read the bound account
        // through getBindResult in onActivityResult.
        activity.startActivityForResult(new Intent(activity, BindingActivity.class), REQUEST_BIND);
    }

    /**
     * @return 0 未绑定；否则为绑定的账号类型（1 微信，2 QQ）
     */
    public static int getBindResult(int requestCode, Intent data) {
        // Example: requestCode 1012 with bind_result 2 gives 2 (QQ). Any other code, a null intent
        // or an intent without the extra gives 0. A run that never reaches onBound never calls
        // setResult, so data is null and the answer is 0.
        if (requestCode != REQUEST_BIND || data == null) {
            return 0;
        }
        return data.getIntExtra(EXTRA_BIND_RESULT, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransition(false, 1);
        // There is no setContentView: the dialogs are the whole UI, so the choice made in
        // initViews decides what the user sees first.
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        if (getIntent().getBooleanExtra(EXTRA_ASK, false)) {
            showAskDialog();
        } else {
            showChooseDialog();
        }
    }

    @Override
    protected void initData() {
    }

    private void showAskDialog() {
        final ResultDialog dialog = new ResultDialog(this, 1);
        dialog.listener = new ResultDialog.DialogListener() {
            @Override
            public void onConfirm() {
                // The ask dialog is dismissed before the choose dialog opens, so only one is on
                // screen.
                dialog.dismiss();
                showChooseDialog();
            }

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onSelect(int mode) {
            }
        };
        showResultDialog(dialog);
    }

    private void showChooseDialog() {
        final ResultDialog dialog = new ResultDialog(this, 2);
        dialog.listener = new ResultDialog.DialogListener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onSelect(int mode) {
                dialog.dismiss();
                // Mode 1 picks WeChat and any other mode falls to QQ; the pid string passed along
                // is later parsed back into the result.
                if (mode == 1) {
                    signIn(ShareMedia.WEIXIN, "1");
                } else {
                    signIn(ShareMedia.QQ, "2");
                }
            }
        };
        showResultDialog(dialog);
    }

    private void showResultDialog(ResultDialog dialog) {
        // Back or an outside tap cancels the dialog; finishing here keeps a screen with nothing
        // visible from staying open.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });
        dialog.show();
    }

    private void signIn(ShareMedia platform, final String pid) {
        UMShareAPI.get(this).getPlatformInfo(this, platform, new UMAuthListener() {
            @Override
            public void onComplete(ShareMedia platform, int action, Map<String, String> data) {
                // The umeng info map is read for the uid and name keys; a missing key yields null,
                // which is passed on as null.
                onBound(pid, data.get("uid"), data.get("name"));
            }

            @Override
            public void onError(ShareMedia platform, int action, Throwable t) {
                // A login error shows a toast and closes the screen without setting a result.
                Toast.makeText(BindingActivity.this, R.string.bind_failed, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onCancel(ShareMedia platform, int action) {
                finish();
            }
        });
    }

    private void onBound(String pid, String puid, String pname) {
        PaymentValidator.setPid(this, pid);
        PaymentValidator.setPuid(this, puid);
        PaymentValidator.setPname(this, pname);
        UserPrefs.requestBindInfo();
        // setResult comes before the dialog, so the result is already set however the dialog later
        // closes. pid is only "1" or "2" here, so parseInt gives 1 or 2.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_BIND_RESULT, Integer.parseInt(pid)));
        ResultDialog dialog = new ResultDialog(this, 6);
        dialog.listener = new ResultDialog.DialogListener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onSelect(int mode) {
            }
        };
        showResultDialog(dialog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the umeng SDK finish the login that getPlatformInfo started in another app and
        // deliver it to the UMAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
