package com.belribex.pins.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.cameras.pintucam.R;
import com.belribex.pins.BindingUtils;
import com.belribex.pins.ClickCallback;

public class HomePageActivity_ViewBinding implements Unbinder {
  private HomePageActivity target;

  private View settingView;

  private View longPicView;

  private View designView;

  private View pinTuView;

  public HomePageActivity_ViewBinding(HomePageActivity target, View source) {
    this.target = target;

    target.mLayoutRoot = BindingUtils.findRequiredView(source, R.id.ei, "field 'mLayoutRoot'");
    target.mRvPoster = BindingUtils.findRequiredView(source, R.id.g_, "field 'mRvPoster'", RecyclerView.class);
    View view;
    view = BindingUtils.findRequiredView(source, R.id.dv, "field 'ivSetting' and method 'onCLickSetting'");
    target.ivSetting = BindingUtils.castView(view, R.id.dv, "field 'ivSetting'", ImageView.class);
    settingView = view;
    view.setOnClickListener(new ClickCallback() {
      @Override
      public void onClick() {
        target.onCLickSetting();
      }
    });
    target.mIvGift = BindingUtils.findRequiredView(source, R.id.dd, "field 'mIvGift'", ImageView.class);
    target.mLayoutBottomTag = BindingUtils.findRequiredView(source, R.id.e5, "field 'mLayoutBottomTag'", LinearLayout.class);
    view = BindingUtils.findRequiredView(source, R.id.ea, "method 'onClickLongPic'");
    longPicView = view;
    view.setOnClickListener(new ClickCallback() {
      @Override
      public void onClick() {
        target.onClickLongPic();
      }
    });
    view = BindingUtils.findRequiredView(source, R.id.e8, "method 'onCLickDesign'");
    designView = view;
    view.setOnClickListener(new ClickCallback() {
      @Override
      public void onClick() {
        target.onCLickDesign();
      }
    });
    view = BindingUtils.findRequiredView(source, R.id.ef, "method 'onClickPinTu'");
    pinTuView = view;
    view.setOnClickListener(new ClickCallback() {
      @Override
      public void onClick() {
        target.onClickPinTu();
      }
    });
  }

  @Override
  public final void unbind() {
    HomePageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutRoot = null;
    target.mRvPoster = null;
    target.ivSetting = null;
    target.mIvGift = null;
    target.mLayoutBottomTag = null;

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
