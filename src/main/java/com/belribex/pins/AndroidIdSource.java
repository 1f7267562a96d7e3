/*
 * Reads the Settings.Secure ANDROID_ID as the "android_id" identifier for IdSource.
 */
package com.belribex.pins;

import android.content.Context;
import android.provider.Settings;

public final class AndroidIdSource extends IdSource {

    private Context context;

    public AndroidIdSource(Context context) {
        super("android_id");
        this.context = context;
    }

    @Override
    public final String fetchId() {
        String androidId = null;
        // Any exception while reading yields null, which IdSource then treats as no id and records
        // no change.
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return androidId;
    }
}
