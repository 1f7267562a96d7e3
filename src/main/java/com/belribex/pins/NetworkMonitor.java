/*
 * Keeps a process-wide record, in static fields, of whether Wi-Fi or mobile data is connected.
 * register must run first, with the Application. It creates the listener lists, gets the
 * ConnectivityManager, takes a first reading and registers a receiver that reads the state again
 * on each connectivity broadcast. isOnline returns the cached flags, so it is only as fresh as the
 * last reading.
 */
package com.belribex.pins;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NetworkMonitor {
    /**
     * Weak references, so a listener does not keep its owner alive; cleared entries are logged but
     * never removed.
     */
    private static List<WeakReference<NetworkListener>> listeners;
    private static List<NetworkListener> strongListeners;
    private static boolean wifiConnected;
    private static boolean mobileConnected;
    private static ConnectivityManager connectivityManager;
    private static boolean initialized;
    private static final String TAG = "atr";

    private NetworkMonitor() {
    }

    public static void register(Application application) {
        listeners = new ArrayList<>();
        strongListeners = new ArrayList<>();
        connectivityManager = (ConnectivityManager) application
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reading before the receiver is registered makes isOnline meaningful even if no broadcast
        // ever arrives.
        updateState();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                String action = intent.getAction();
                // getAction is dereferenced without a null check.
                if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    return;
                }
                updateState();
            }
        };
        application.registerReceiver(networkStateReceiver, intentFilter);
    }

    public static boolean isOnline() {
        return wifiConnected || mobileConnected;
    }

    private static void updateState() {
        boolean wifi = isNetworkConnected(connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        boolean mobile = isNetworkConnected(connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE));

        // initialized makes the first call store and log even when both readings are false and so
        // match the field defaults.
        if (!initialized || wifiConnected != wifi ||
                mobileConnected != mobile) {
            initialized = true;
            wifiConnected = wifi;
            mobileConnected = mobile;

            for (WeakReference<NetworkListener> listener : listeners) {
                NetworkListener callback = listener.get();
                if (callback == null) {
                    Log.e(TAG, "Callback has been GC.");
                }
            }
        }
    }

    private static boolean isNetworkConnected(NetworkInfo info) {
        // getNetworkInfo returns null for a network type the device lacks, which counts as not
        // connected here.
        if (info == null || !info.isAvailable()) {
            return false;
        }
        return info.isConnected() || info.getDetailedState() ==
                NetworkInfo.DetailedState.CONNECTED;
    }

    public interface NetworkListener {
    }
}
