/*
 * Plugin for the QPay wallet. The constructor reads app_id from Pay.xml and creates the QPayApi.
 * pay() checks that the client is installed and supports "pay", then builds a QPayRequest from the
 * order JSON and sends it. handleResult() maps a response carried in an Intent to a PaymentManager
 * result code and broadcasts it through sendPayResult().
 */
package com.belribex.pins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class QPayPlatform extends BasePayPlatform {
    private String appId;
    private QPayApi api;

    public QPayPlatform(Context context) {
        super(context);
        // Throws during construction, and therefore from PaymentManager.getPlatform(), if Pay.xml
        // has no non-empty app_id for QPay.
        appId = getParam("app_id");
        api = QPayApiFactory.create(context, appId);
    }


    @Override
    public final void pay(Activity activity, String orderInfo) {
        if (!api.isInstalled()) {
            Log.e("QPay", "QPay not install");
            // A missing client and an unsupported client are both reported as RESULT_UNKNOWN
            // rather than RESULT_FAILED.
            sendPayResult(PaymentManager.RESULT_UNKNOWN, "QQ not install");
            return;
        }
        if (!api.isSupported("pay")) {
            Log.e("QPay", "QPay not support pay");
            sendPayResult(PaymentManager.RESULT_UNKNOWN, "QQ not support pay");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(orderInfo);
            QPayRequest request = new QPayRequest();
            request.appId = jsonObject.getString("appId");
            request.bargainorId = jsonObject.getString("bargainorId");
            request.nonce = jsonObject.getString("nonce");
            request.pubAcc = jsonObject.getString("pubAcc");
            request.tokenId = jsonObject.getString("tokenId");
            // The scheme is built from the order's appId, not from the configured appId field.
            request.scheme = "qwallet" + request.appId;
            // optString() returns "" when the key is absent, so pubAccHint is the only optional
            // order field. Any other missing key throws JSONException, which is reported as
            // RESULT_FAILED.
            request.pubAccHint = jsonObject.optString("pubAccHint");
            request.sign = jsonObject.getString("sign");
            request.signType = "HMAC-SHA1";
            // nonceStr and timeStamp are generated locally rather than read from the order.
            // timeStamp is in whole seconds.
            request.nonceStr = generateNonce();
            request.timeStamp = System.currentTimeMillis() / 1000;
            if (!request.checkParams()) {
                Log.e("QPay", "QPay checkParams failed: " + orderInfo);
                sendPayResult(PaymentManager.RESULT_FAILED, "QPay checkParams failed");
                return;
            }
            api.pay(request);
        } catch (JSONException e) {
            Log.e("QPay", "QPay parse order failed: " + orderInfo, e);
            sendPayResult(PaymentManager.RESULT_FAILED, "QPay parse order failed");
        }
    }


    /**
     * Must be called by whichever component receives the callback Intent. PaymentManager does not
     * call it.
     */
    public final void handleResult(Intent intent) {
        api.handleResult(intent, new QPayResponseListener() {
            @Override
            public final void onResponse(BaseResponse response) {
                QPayResponse payResponse = (QPayResponse) response;
                String desc = payResponse.message;
                if (payResponse.isSuccess()) {
                    // A successful response for which isByWeChat() is true is still reported as
                    // RESULT_FAILED.
                    if (payResponse.isByWeChat()) {
                        Log.e("QPay", "QPay success but by WeChat: " + desc);
                        sendPayResult(PaymentManager.RESULT_FAILED, desc);
                    } else {
                        sendPayResult(PaymentManager.RESULT_SUCCESS, desc);
                    }
                } else if (payResponse.code == -1) {
                    sendPayResult(PaymentManager.RESULT_CANCEL, desc);
                } else {
                    Log.e("QPay", "QPay failed: " + payResponse.code + " : " + desc);
                    sendPayResult(PaymentManager.RESULT_FAILED, desc);
                }
            }
        });
    }
    

    @Override
    public final String getPlatformName() {
        return PaymentManager.QPAY;
    }
}
