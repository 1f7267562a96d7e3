// Stand-in for the QQ connect SDK's app settings (bundled with umeng social), under the app's renamed name.
package com.belribex.pins;

public class SdkConfig {

    public final String appId;

    public SdkConfig(String appId) {
        this.appId = appId;
    }
}
