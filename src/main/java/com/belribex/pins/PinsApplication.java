/*
 * Keeps static handles to the application and its Context, and creates the shared
 * SystemDownloader. On startup it also registers the network monitor and initialises the analytics
 * and share helpers. getChannel reads through instance, so it relies on onCreate having run first.
 */
package com.belribex.pins;

import android.app.Application;
import android.content.Context;

import com.belribex.commons.util.SystemDownloader;

public class PinsApplication extends Application {
    public static PinsApplication instance;
    public static Context context;
    public static SystemDownloader apkDownloader;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = this;
        apkDownloader = new SystemDownloader(this);
        NetworkMonitor.register(this);
        AnalyticsHelper.initUmeng(this);
        ShareHelper.initUmeng(this);
    }

    public static String getChannel() {
        return PackerInfoLoader.getPackerInfo(instance).getChannel();
    }

    public static boolean isConnected() {
        return NetworkMonitor.isOnline();
    }
}
