/*
 * Deletes a file or a whole directory tree, removing children before their parent because
 * File.delete removes only empty directories; failures are ignored.
 */
package com.belribex.pins;

import java.io.File;

public final class FileUtil {
    public static void deleteRecursive(String path) {
        deleteRecursive(new File(path));
    }

    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }
}
