// Stand-in for the WeChat open SDK's WXAPIFactory, under the app's renamed name.
package com.belribex.pins;

import android.content.Context;

public final class WxApiFactory {

    public static WxApi create(Context context, String appId) {
        return new WxApi();
    }
}
