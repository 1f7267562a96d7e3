/*
 * Fills the fragment's RecyclerView field from the inflated view by id and clears it again on
 * unbind. unbind may run only once: a second call finds target already null and throws
 * IllegalStateException.
 */
package com.belribex.pins.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cameras.pintucam.R;

public class WatermarkFragment_ViewBinding implements Unbinder {
    private WatermarkFragment target;

    public WatermarkFragment_ViewBinding(WatermarkFragment watermarkFragment, View view) {
        this.target = watermarkFragment;
        // Throws if the view has no child with this id or the child is not a RecyclerView.
        watermarkFragment.mRvWatermark = Utils.findRequiredViewAsType(view, R.id.ga, "field 'mRvWatermark'", RecyclerView.class);
    }

    @Override
    public final void unbind() {
        WatermarkFragment watermarkFragment = this.target;
        if (watermarkFragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        watermarkFragment.mRvWatermark = null;
    }
}
