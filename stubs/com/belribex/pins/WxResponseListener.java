// Stand-in for the WeChat open SDK's response handler (IWXAPIEventHandler), under the app's renamed name.
package com.belribex.pins;

public interface WxResponseListener {

    void onResponse(WxPayResponse response);
}
