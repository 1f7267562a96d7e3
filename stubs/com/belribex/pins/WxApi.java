// Stand-in for the WeChat open SDK's IWXAPI, under the app's renamed name. There is no WeChat here:
// its supported SDK version is 0 (so the app refuses to pay), requests are not sent, and no WeChat response
// comes back: handleIntent calls the listener only with a response that a test set for itself
// (setResponseForTest; errCode 0 paid, -2 cancelled, others failed).
package com.belribex.pins;

import android.content.Intent;

public class WxApi {

    private static Integer errCodeForTest;

    WxApi() {
    }

    /** Test hook: only tests call this; null restores "no response". */
    public static void setResponseForTest(Integer errCode) {
        errCodeForTest = errCode;
    }

    public boolean registerApp(String appId) {
        return false;
    }

    public int getSdkVersion() {
        return 0;
    }

    public boolean sendPayRequest(WxPayRequest request) {
        return false;
    }

    public boolean handleIntent(Intent intent, WxResponseListener listener) {
        if (errCodeForTest == null) {
            return false;
        }
        WxPayResponse response = new WxPayResponse();
        response.errCode = errCodeForTest;
        listener.onResponse(response);
        return true;
    }
}
