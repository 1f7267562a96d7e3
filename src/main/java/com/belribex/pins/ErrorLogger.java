/*
 * Writes error messages to the Android log under the UMImage tag.
 */
package com.belribex.pins;

import android.util.Log;

public final class ErrorLogger {
    private static final String TAG = "UMImage";

    public static void logError(String message) {
        Log.e(TAG, message);
    }
}
