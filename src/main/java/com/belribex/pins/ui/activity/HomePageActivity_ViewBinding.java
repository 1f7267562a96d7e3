/*
 * Binds HomePageActivity's views and click handlers from a root view, and releases them again. The
 * constructor fills five fields on the target and wires four click targets. It keeps each clicked
 * view in its own field so that unbind can detach that listener later. unbind may run only once,
 * and afterwards the target's bound fields are null.
 */
package com.belribex.pins.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cameras.pintucam.R;

public class HomePageActivity_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; a null value here marks the binding as already released.
   */
  private HomePageActivity target;

  private View settingView;

  private View longPicView;

  private View designView;

  private View pinTuView;

  public HomePageActivity_ViewBinding(HomePageActivity target, View source) {
    this.target = target;

    target.mLayoutRoot = Utils.findRequiredView(source, R.id.ei, "field 'mLayoutRoot'");
    target.mRvPoster = Utils.findRequiredViewAsType(source, R.id.g_, "field 'mRvPoster'", RecyclerView.class);
    View view;
    // One lookup serves both the field and the click handler. The description string names both
    // and appears in the error raised when the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.dv, "field 'ivSetting' and method 'onCLickSetting'");
    target.ivSetting = Utils.castView(view, R.id.dv, "field 'ivSetting'", ImageView.class);
    settingView = view;
    // The debouncing listener ignores clicks that come too close together, so a quick double tap
    // calls the target method only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLickSetting();
      }
    });
    target.mIvGift = Utils.findRequiredViewAsType(source, R.id.dd, "field 'mIvGift'", ImageView.class);
    target.mLayoutBottomTag = Utils.findRequiredViewAsType(source, R.id.e5, "field 'mLayoutBottomTag'", LinearLayout.class);
    // This view and the next two are looked up only for their click handlers and are not stored on
    // the target.
    view = Utils.findRequiredView(source, R.id.ea, "method 'onClickLongPic'");
    longPicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLongPic();
      }
    });
    view = Utils.findRequiredView(source, R.id.e8, "method 'onCLickDesign'");
    designView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLickDesign();
      }
    });
    view = Utils.findRequiredView(source, R.id.ef, "method 'onClickPinTu'");
    pinTuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPinTu();
      }
    });
  }

  @Override
  public final void unbind() {
    HomePageActivity target = this.target;
    // A second unbind finds the target already null and fails here instead of touching views that
    // were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutRoot = null;
    target.mRvPoster = null;
    target.ivSetting = null;
    target.mIvGift = null;
    target.mLayoutBottomTag = null;

    // Removing the listeners stops the views from holding handlers that reference the activity.
    settingView.setOnClickListener(null);
    settingView = null;
    longPicView.setOnClickListener(null);
    longPicView = null;
    designView.setOnClickListener(null);
    designView = null;
    pinTuView.setOnClickListener(null);
    pinTuView = null;
  }
}
