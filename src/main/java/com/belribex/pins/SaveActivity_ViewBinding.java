/*
 * Binds SaveActivity's views and click handlers for ButterKnife. The constructor finds each view
 * in source by id, assigns the seven ImageView fields on target, and attaches a debouncing click
 * listener that calls the matching SaveActivity method. It also keeps its own reference to every
 * clicked view, so that unbind can detach those listeners. unbind clears the target fields and all
 * eight listeners, and it can run only once, because a second call throws.
 */
package com.belribex.pins;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cameras.pintucam.R;

public class SaveActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses its null state to detect that bindings
     * were already cleared.
     */
    private SaveActivity target;

    /**
     * These views are held only so unbind can remove their listeners. The finish and home views
     * have no SaveActivity field, so this is their only reference.
     */
    private View viewShareQq;
    private View viewShareSina;
    private View viewShareWechat;
    private View viewShareZone;
    private View viewSharePyq;
    private View viewAd;
    private View viewFinish;
    private View viewHome;

    public SaveActivity_ViewBinding(final SaveActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is not in source, and the description string names the
        // field and method in that error.
        view = Utils.findRequiredView(source, R.id.dx, "field 'shareQq' and method 'shareQqClick'");
        target.shareQq = Utils.castView(view, R.id.dx, "field 'shareQq'", ImageView.class);
        viewShareQq = view;
        // The debouncing listener ignores a repeat click that arrives before the previous one has
        // been released, so a quick double tap triggers one share.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.shareQqClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.dy, "field 'shareSina' and method 'shareSinaClick'");
        target.shareSina = Utils.castView(view, R.id.dy, "field 'shareSina'", ImageView.class);
        viewShareSina = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.shareSinaClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.dz, "field 'shareWechat' and method 'shareWechatClick'");
        target.shareWechat = Utils.castView(view, R.id.dz, "field 'shareWechat'", ImageView.class);
        viewShareWechat = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.shareWechatClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.e0, "field 'shareZone' and method 'shareZoneClick'");
        target.shareZone = Utils.castView(view, R.id.e0, "field 'shareZone'", ImageView.class);
        viewShareZone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.shareZoneClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.dw, "field 'sharePyq' and method 'sharePyqClick'");
        target.sharePyq = Utils.castView(view, R.id.dw, "field 'sharePyq'", ImageView.class);
        viewSharePyq = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sharePyqClick();
            }
        });
        // merge has no click handler, so it is bound by type alone and no view is kept for unbind.
        target.merge = Utils.findRequiredViewAsType(source, R.id.dr, "field 'merge'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.d0, "field 'ad' and method 'adClick'");
        target.ad = Utils.castView(view, R.id.d0, "field 'ad'", ImageView.class);
        viewAd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.adClick();
            }
        });
        // These two ids bind only methods, so no SaveActivity field receives the view.
        view = Utils.findRequiredView(source, R.id.d5, "method 'finishClick'");
        viewFinish = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.finishClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.de, "method 'homeClick'");
        viewHome = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.homeClick();
            }
        });
    }

    @Override
    public void unbind() {
        SaveActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the other steps, so any later call fails at the check above.
        this.target = null;

        // Nulls the injected fields so the activity keeps no view references after unbinding.
        target.shareQq = null;
        target.shareSina = null;
        target.shareWechat = null;
        target.shareZone = null;
        target.sharePyq = null;
        target.merge = null;
        target.ad = null;

        // Removing each listener drops its reference to target before the stored view itself is
        // forgotten.
        viewShareQq.setOnClickListener(null);
        viewShareQq = null;
        viewShareSina.setOnClickListener(null);
        viewShareSina = null;
        viewShareWechat.setOnClickListener(null);
        viewShareWechat = null;
        viewShareZone.setOnClickListener(null);
        viewShareZone = null;
        viewSharePyq.setOnClickListener(null);
        viewSharePyq = null;
        viewAd.setOnClickListener(null);
        viewAd = null;
        viewFinish.setOnClickListener(null);
        viewFinish = null;
        viewHome.setOnClickListener(null);
        viewHome = null;
    }
}
