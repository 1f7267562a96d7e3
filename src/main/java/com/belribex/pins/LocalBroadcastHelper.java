/*
 * Sends app-internal broadcasts through the regular Context API. A process-wide singleton
 * registers receivers that other apps cannot reach, and it sends intents limited to this package.
 * getInstance is synchronized, so concurrent first calls still create only one instance.
 */
package com.belribex.pins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * 应用内广播（LocalBroadcastManager 的替代）：广播只发给本应用，接收器不对外导出
 */
public final class LocalBroadcastHelper {
    private static LocalBroadcastHelper instance;

    private final Context context;

    private LocalBroadcastHelper(Context context) {
        this.context = context;
    }

    public static synchronized LocalBroadcastHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton does not hold on to the first
            // caller's Activity.
            instance = new LocalBroadcastHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33, RECEIVER_NOT_EXPORTED blocks broadcasts from other apps. Before that, the
        // receiver requires a permission named after the package, so only senders that hold it get
        // through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        // The receiver must have been registered first, or Android throws
        // IllegalArgumentException.
        context.unregisterReceiver(receiver);
    }

    public void sendBroadcast(Intent intent) {
        // setPackage restricts delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
