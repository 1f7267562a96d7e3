package com.belribex.pins;

import android.content.Context;

import com.cameras.pintucam.R;

public final class AnalyticsHelper {

    public static void initUmeng(Context context) {
        String umengAppId = context.getString(R.string.umeng_id);
        AnalyticsAgent.AnalyticsConfig config = new AnalyticsAgent.AnalyticsConfig(
                context, umengAppId, PinsApplication.getChannel(), AnalyticsAgent.AnalyticsMode.E_UM_NORMAL);
        AnalyticsAgent.initialize(config);
    }

    public static void reportEvent(Context context, String eventId, String value) {
        try {
            AnalyticsAgent.reportEvent(context, eventId, value);
        } catch (Exception ignored) {
        }
    }
}
