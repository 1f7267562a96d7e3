package com.belribex.pins;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.cameras.pintucam.R;

public class SplashADFragment_ViewBinding implements Unbinder {
  private SplashADFragment target;

  private View closeView;

  private View adView;

  public SplashADFragment_ViewBinding(SplashADFragment target, View source) {
    this.target = target;

    View view;
    view = BindingUtils.findView(source, R.id.af, "field 'close' and method 'closeClick'");
    target.close = BindingUtils.castView(view, R.id.af, "field 'close'", ImageView.class);
    closeView = view;
    view.setOnClickListener(new ClickCallback() {
      @Override
      public void onClick() {
        target.closeClick();
      }
    });
    view = BindingUtils.findView(source, R.id.d0, "field 'ad' and method 'adClick'");
    target.ad = BindingUtils.castView(view, R.id.d0, "field 'ad'", ImageView.class);
    adView = view;
    view.setOnClickListener(new ClickCallback() {
      @Override
      public void onClick() {
        target.adClick();
      }
    });
  }

  @Override
  public void unbind() {
    SplashADFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.close = null;
    target.ad = null;

    closeView.setOnClickListener(null);
    closeView = null;
    adView.setOnClickListener(null);
    adView = null;
  }
}
