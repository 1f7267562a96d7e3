/*
 * Sells Pro: each payment button builds an order for its platform and hands it to a
 * PaymentManager, which reports back through onPaymentResult. The manager is created and
 * registered in initData and unregistered in onDestroy. It also receives returns from other apps
 * through onActivityResult, while onNewIntent passes returning intents to the WeChat and QQ wallet
 * platforms. On success the result is set to RESULT_OK and a mode-4 dialog is shown. Every other
 * outcome only shows a toast and leaves the screen open, and if setResult is never called the
 * caller gets Android's default RESULT_CANCELED.
 */
package com.belribex.anycam.binding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.belribex.pins.BaseActivity;
import com.belribex.pins.PaymentManager;
import com.belribex.pins.QPayPlatform;
import com.belribex.pins.ResultDialog;
import com.belribex.pins.WxPayPlatform;
import com.cameras.pintucam.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买Pro：选择支付平台，通过PaymentManager支付；支付成功返回RESULT_OK（请求码1011），否则返回RESULT_CANCELED
 */
public class PaymentActivity extends BaseActivity implements View.OnClickListener, PaymentManager.PaymentListener {
    public static final int REQUEST_CODE = 1011;
    /**
     * Caller tag, copied into the Android Pay payload and the Alipay body.
     */
    private static final String EXTRA_FROM = "from";

    private PaymentManager paymentManager;
    private String from;

    public static void launch(Activity activity, String from) {
        Intent it = new Intent(activity, PaymentActivity.class);
        it.putExtra(EXTRA_FROM, from);
        activity.startActivityForResult(it, REQUEST_CODE);
        slideVertical(activity, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_activity);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        findViewById(R.id.pay_close).setOnClickListener(this);
        findViewById(R.id.pay_alipay).setOnClickListener(this);
        findViewById(R.id.pay_wxpay).setOnClickListener(this);
        findViewById(R.id.pay_qpay).setOnClickListener(this);
        findViewById(R.id.pay_androidpay).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Read once here rather than per click; a missing extra leaves it null.
        from = getIntent().getStringExtra(EXTRA_FROM);
        paymentManager = new PaymentManager();
        // Registering this activity as the listener is what routes onPaymentResult back here.
        paymentManager.register(this, this);
    }

    @Override
    public void onClick(View v) {
        // Buttons map one-to-one to PaymentManager platform constants; pay_close finishes without
        // setting a result.
        switch (v.getId()) {
            case R.id.pay_close:
                finish();
                break;
            case R.id.pay_alipay:
                pay(PaymentManager.ALI_PAY);
                break;
            case R.id.pay_wxpay:
                pay(PaymentManager.WX_PAY);
                break;
            case R.id.pay_qpay:
                pay(PaymentManager.Q_PAY);
                break;
            case R.id.pay_androidpay:
                pay(PaymentManager.ANDROID_PAY);
                break;
        }
    }

    private void pay(int platform) {
        paymentManager.pay(this, platform, buildOrder(platform));
    }

    /**
     * 订单信息，按各支付平台pay()读取的格式
     */
    private String buildOrder(int platform) {
        // Both values come from the clock. orderId, in milliseconds, also serves as nonce and as
        // prepay or token id; timestamp is in whole seconds. For example, 1234567 ms gives orderId
        // "1234567" and timestamp "1234".
        String orderId = String.valueOf(System.currentTimeMillis());
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        try {
            JSONObject order = new JSONObject();
            switch (platform) {
                case PaymentManager.WX_PAY:
                    order.put("appid", getString(R.string.e2));
                    order.put("noncestr", orderId);
                    order.put("package", "Sign=WXPay");
                    order.put("partnerid", "");
                    order.put("prepayid", orderId);
                    order.put("timestamp", timestamp);
                    order.put("sign", "");
                    return order.toString();
                case PaymentManager.Q_PAY:
                    order.put("appId", getString(R.string.cy));
                    order.put("bargainorId", "");
                    order.put("nonce", orderId);
                    order.put("pubAcc", "");
                    order.put("tokenId", orderId);
                    order.put("sign", "");
                    return order.toString();
                case PaymentManager.ANDROID_PAY:
                    // Android Pay gets JSON with a fixed sku and a non-consumable flag. A null
                    // from drops the payload key, since Android's JSONObject.put removes a key
                    // given null.
                    order.put("sku", "pro");
                    order.put("type", "inapp");
                    order.put("payload", from);
                    order.put("consumable", false);
                    return order.toString();
                default:
                    // Alipay and any unlisted platform get a query string instead of JSON; a null
                    // from is concatenated as the text null.
                    return "out_trade_no=" + orderId + "&subject=Pro&body=" + from + "&timestamp=" + timestamp;
            }
        } catch (JSONException e) {
            // Rethrown unchecked, so a failed put stops the payment rather than sending a partial
            // order.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onPaymentResult(int platform, int resultCode, String resultMsg) {
        if (resultCode == PaymentManager.RESULT_SUCCESS) {
            // RESULT_OK is set before the dialog appears, so it stands however the screen closes;
            // the activity finishes through the dialog listener's onCancel.
            setResult(RESULT_OK);
            ResultDialog dialog = new ResultDialog(this, 4);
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
            dialog.show();
        } else if (resultCode == PaymentManager.RESULT_CANCEL) {
            // Cancel, unsupported platform and failure differ only in the toast text; the page
            // stays open so the user can pick another platform.
            Toast.makeText(this, R.string.pay_cancelled, Toast.LENGTH_SHORT).show();
        } else if (resultCode == PaymentManager.RESULT_UNKNOWN) {
            Toast.makeText(this, R.string.pay_unsupported, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.pay_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Platforms that return through another app's activity result are completed here.
        paymentManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 微信支付（WXPayEntryActivity别名）和QQ钱包（qwallet scheme）的支付结果回到本页，交给各自平台处理
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ((WxPayPlatform) paymentManager.getPlatform(this, PaymentManager.WX_PAY)).handleResult(intent);
        ((QPayPlatform) paymentManager.getPlatform(this, PaymentManager.Q_PAY)).handleResult(intent);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener added in initData before the activity is torn down.
        paymentManager.unregister(this);
        super.onDestroy();
    }
}
