/*
 * Pairs a row type number with a layout resource for BaseRecyclerAdapter, and toSparseArray checks
 * an array of these before the adapter uses it.
 */
package com.belribex.pins;

import android.util.SparseArray;

import com.cameras.pintucam.R;

public final class ViewType {
    public final int layoutRes;
    public final int type;

    /**
     * The only constructor gives type 0, so only a one-element array passes toSparseArray's
     * position check.
     */
    public ViewType() {
        this.type = 0;
        this.layoutRes = R.layout.ai;
    }

    public static SparseArray<ViewType> toSparseArray(ViewType[] viewTypes) {
        if (viewTypes.length == 0) {
            throw new RuntimeException("View types array length can not be 0.");
        }
        SparseArray<ViewType> viewTypeArray = new SparseArray<>(viewTypes.length);
        for (int i = 0; i < viewTypes.length; i++) {
            ViewType viewType = viewTypes[i];
            // Each entry's type must equal its index: types {0,1,2} pass, while {0,2} fails at
            // index 1.
            if (viewType.type != i) {
                throw new RuntimeException("View types starts from 0 and need to be contiguous : " +
                        viewType.type);
            }
            if (viewTypeArray.get(viewType.type) != null) {
                throw new RuntimeException("View types can not have same type : " +
                        viewType.type);
            }
            viewTypeArray.put(viewType.type, viewType);
        }
        return viewTypeArray;
    }
}
