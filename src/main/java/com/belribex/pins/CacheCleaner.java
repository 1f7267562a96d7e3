/*
 * Deletes the entries directly inside the umeng_cache folder on external storage, skipping the
 * whole step when the folder is missing or cannot be listed.
 */
package com.belribex.pins;

import android.os.Environment;

import java.io.File;

public final class CacheCleaner {
    public static void cleanup() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "umeng_cache").listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // The result of delete is ignored, and a non-empty subfolder stays because File.delete
            // removes only empty directories.
            file.delete();
        }
    }
}
