/*
 * Returns the absolute path of the external storage root and of the app's cache directory; the
 * root lookup does not use its context argument.
 */
package com.belribex.pins;

import android.content.Context;
import android.os.Environment;

public final class StorageUtil {
    public static String getRootPath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }
}
