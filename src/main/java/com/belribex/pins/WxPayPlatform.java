/*
 * Plugin for WxPay. The constructor reads app_id from Pay.xml, creates the WxApi and registers the
 * app with it. pay() rejects clients below the required SDK version, maps the order JSON onto a
 * WxPayRequest and sends it. handleResult() turns responses of type 5 into PaymentManager result
 * codes through sendPayResult().
 */
package com.belribex.pins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class WxPayPlatform extends BasePayPlatform {
    private String appId;
    private WxApi api;

    public WxPayPlatform(Context context) {
        super(context);
        appId = getParam("app_id");
        api = WxApiFactory.create(context, appId);
        // PaymentManager caches each plugin, so this registration runs once per manager and
        // platform.
        api.registerApp(appId);
    }

    @Override
    public final void pay(Activity activity, String orderInfo) {
        // 低于支持支付的最低SDK版本
        if (api.getSdkVersion() < 570425345) {
            // Reported as RESULT_UNKNOWN, matching QPayPlatform, so callers can tell an
            // unsupported client from a failed order.
            Log.e("WxPay", "WxPay not support pay");
            sendPayResult(PaymentManager.RESULT_UNKNOWN, "WX not support pay");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(orderInfo);
            WxPayRequest request = new WxPayRequest();
            // The order keys are lower-case. Any missing key throws JSONException and reports
            // RESULT_FAILED without sending a request.
            request.appId = jsonObject.getString("appid");
            request.nonceStr = jsonObject.getString("noncestr");
            request.packageValue = jsonObject.getString("package");
            request.partnerId = jsonObject.getString("partnerid");
            request.prepayId = jsonObject.getString("prepayid");
            request.timeStamp = jsonObject.getString("timestamp");
            request.sign = jsonObject.getString("sign");
            api.sendPayRequest(request);
        } catch (JSONException e) {
            Log.e("WxPay", "WxPay parse order failed: " + orderInfo, e);
            sendPayResult(PaymentManager.RESULT_FAILED, "WxPay parse order failed");
        }
    }
    

    /**
     * Must be called by whichever component receives the callback Intent. PaymentManager does not
     * call it.
     */
    public final void handleResult(Intent intent) {
        api.handleIntent(intent, new WxResponseListener() {
            @Override
            public final void onResponse(WxPayResponse response) {
                // 只处理支付类型的响应
                if (response.getType() != 5) {
                    return;
                }
                // errCode 0 maps to RESULT_SUCCESS and -2 to RESULT_CANCEL. Any other code maps to
                // RESULT_FAILED, with the code included in the message.
                if (response.errCode == 0) {
                    sendPayResult(PaymentManager.RESULT_SUCCESS, "WxPay success");
                } else if (response.errCode == -2) {
                    sendPayResult(PaymentManager.RESULT_CANCEL, "WxPay cancel");
                } else {
                    Log.e("WxPay", "WxPay failed: " + response.errCode);
                    sendPayResult(PaymentManager.RESULT_FAILED, "WxPay failed: " + response.errCode);
                }
            }
        });
    }
    

    @Override
    public final String getPlatformName() {
        return PaymentManager.WXPAY;
    }
}
