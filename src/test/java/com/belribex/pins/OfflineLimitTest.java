/*
 * Checks SignatureUtils.checkOfflineTimeout against the last-online time stored under
 * "last_online_time" in the "offline_timeout" preferences. Six days back still passes and eight
 * days back fails while offline. A call that reports being online passes and lets the next offline
 * call pass again.
 */
package com.belribex.pins;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home page's offline limit: seven days without network, counted from the last time online. */
@RunWith(RobolectricTestRunner.class)
public class OfflineLimitTest {

    @Test
    public void offlineUseEndsAfterSevenDays() {
        Context context = RuntimeEnvironment.getApplication();
        // With no stored time the offline check passes.
        assertTrue(SignatureUtils.checkOfflineTimeout(context, false));
        long day = 24L * 60 * 60 * 1000;
        setLastOnline(context, System.currentTimeMillis() - 6 * day);
        assertTrue(SignatureUtils.checkOfflineTimeout(context, false));
        setLastOnline(context, System.currentTimeMillis() - 8 * day);
        assertFalse(SignatureUtils.checkOfflineTimeout(context, false));
        // Passing true reports being online; the offline call right after it passes again, so this
        // call moved the last-online time forward.
        assertTrue(SignatureUtils.checkOfflineTimeout(context, true));
        assertTrue(SignatureUtils.checkOfflineTimeout(context, false));
    }

    private static void setLastOnline(Context context, long time) {
        context.getSharedPreferences("offline_timeout", Context.MODE_PRIVATE).edit()
                .putLong("last_online_time", time).commit();
    }
}
