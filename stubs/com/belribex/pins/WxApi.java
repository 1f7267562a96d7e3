// Stand-in for the WeChat open SDK's IWXAPI, under the app's renamed name. There is no WeChat here:
// its supported SDK version is 0 (so the app refuses to pay), requests are not sent, and no intent carries a
// WeChat response, so handleIntent never calls the listener.
package com.belribex.pins;

import android.content.Intent;

public class WxApi {

    WxApi() {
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
        return false;
    }
}
