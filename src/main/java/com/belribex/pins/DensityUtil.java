/*
 * Converts dp to pixels by screen density, rounding half up: 10dp at density 2.75 gives 27.5 +
 * 0.5, truncated to 28.
 */
package com.belribex.pins;

import android.content.Context;

public final class DensityUtil {
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
