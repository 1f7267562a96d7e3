/*
 * Binds the ad dialog's close and ad image views to SplashADFragment fields and forwards their
 * clicks to closeClick and adClick. unbind reverses this once, and a second call throws
 * IllegalStateException.
 */
package com.belribex.pins;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cameras.pintucam.R;

public class SplashADFragment_ViewBinding implements Unbinder {
  private SplashADFragment target;

  /**
   * Kept so that unbind can detach the listener set in the constructor.
   */
  private View closeView;

  private View adView;

  public SplashADFragment_ViewBinding(SplashADFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.af, "field 'close' and method 'closeClick'");
    target.close = Utils.castView(view, R.id.af, "field 'close'", ImageView.class);
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.d0, "field 'ad' and method 'adClick'");
    target.ad = Utils.castView(view, R.id.d0, "field 'ad'", ImageView.class);
    adView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.adClick();
      }
    });
  }

  @Override
  public void unbind() {
    SplashADFragment target = this.target;
    // A null target means unbind already ran. Nulling it before clearing the fields makes any
    // later call fail here.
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
