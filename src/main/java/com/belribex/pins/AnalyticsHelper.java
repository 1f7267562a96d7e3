/*
 * Starts the MobclickAgent analytics SDK with the app key from string resources and the channel
 * from PinsApplication, and reports single events with one value.
 */
package com.belribex.pins;

import android.content.Context;

import com.cameras.pintucam.R;
import com.umeng.analytics.MobclickAgent;

public final class AnalyticsHelper {

    public static void initUmeng(Context context) {
        String umengAppId = context.getString(R.string.umeng_id);
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(
                context, umengAppId, PinsApplication.getChannel(), MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.startWithConfigure(config);
    }

    public static void reportEvent(Context context, String eventId, String value) {
        // Exceptions from the SDK are swallowed, so a failed report does not reach the caller.
        try {
            MobclickAgent.onEvent(context, eventId, value);
        } catch (Exception ignored) {
        }
    }
}
