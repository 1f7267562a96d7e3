/*
 * Reads a color resource, using Context.getColor on API 23 and later, and Resources.getColor
 * before that.
 */
package com.belribex.pins;

import android.content.Context;
import android.os.Build;

public final class ColorCompat {
    public static int getColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        }
        return context.getResources().getColor(id);
    }
}
