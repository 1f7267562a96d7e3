/*
 * Returns the poster folder in the app's internal files storage, creating it and any missing
 * parents on first use.
 */
package com.belribex.pins;

import android.content.Context;

import java.io.File;

public final class AppDirs {
    public static File getPosterDir(Context context) {
        File dir = new File(context.getFilesDir(), "poster");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
