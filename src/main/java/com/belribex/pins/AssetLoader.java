/*
 * Builds asset paths under patterns/img/ with a .wf suffix and under layout/, and reads them
 * through AssetDecryptor.
 */
package com.belribex.pins;

import android.content.Context;

public final class AssetLoader {

    public static byte[] loadPatternImage(Context context, String name) {
        String path = "patterns/img/" + name + ".wf";
        return AssetDecryptor.readAssetBytes(context, path);
    }

    public static String loadLayout(Context context, String name) {
        String path = "layout/" + name;
        return AssetDecryptor.readAssetString(context, path);
    }
}
