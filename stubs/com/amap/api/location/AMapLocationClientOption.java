// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationClientOption (settings of one
// AMapLocationClient).
package com.amap.api.location;

/**
 * Setters store each setting and return void, unlike the AMap SDK's setters, which return the
 * option for chaining.
 */
public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving,
        Hight_Accuracy
    }

    AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    boolean mockEnable = true;
    boolean needAddress = true;
    boolean locationCacheEnable = true;
    long interval = 2000;
    boolean gpsFirst;
    long httpTimeOut = 30000;
    boolean onceLocation;

    public void setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
    }

    public void setMockEnable(boolean enable) {
        mockEnable = enable;
    }

    public void setNeedAddress(boolean need) {
        needAddress = need;
    }

    public void setLocationCacheEnable(boolean enable) {
        locationCacheEnable = enable;
    }

    public void setInterval(long millis) {
        interval = millis;
    }

    public void setGpsFirst(boolean first) {
        gpsFirst = first;
    }

    public void setHttpTimeOut(long millis) {
        httpTimeOut = millis;
    }

    public void setOnceLocation(boolean once) {
        onceLocation = once;
    }
}
