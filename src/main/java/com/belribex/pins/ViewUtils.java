/*
 * Finds a child view by id and stores it in a SparseArray kept as the container's tag, so later
 * lookups for the same id skip findViewById.
 */
package com.belribex.pins;

import android.util.SparseArray;
import android.view.View;

public final class ViewUtils {
    public static <T extends View> T findViewCached(View container, int resId) {
        // Any other kind of tag makes this cast throw, and a null tag is overwritten, so the
        // container's tag has to be left to this method.
        SparseArray<Object> cachedIds = (SparseArray) container.getTag();
        if (cachedIds == null) {
            cachedIds = new SparseArray<>();
            container.setTag(cachedIds);
        }
        //noinspection unchecked
        T v = (T) cachedIds.get(resId);
        if (v == null) {
            v = (T) container.findViewById(resId);
            // Misses are not stored, so an id that is not found is searched again on each call.
            if (v != null) {
                cachedIds.put(resId, v);
            }
        }
        return v;
    }
}
