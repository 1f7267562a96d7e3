/*
 * Binds the settings screen's views to fields of a SettingActivity and routes clicks on ten views
 * to its handler methods, then undoes all of it in unbind. The constructor looks up each view by
 * id inside the given source view and casts it where a field needs a concrete type. It keeps a
 * private reference to every view that got a click listener, so that unbind can detach the
 * listener later. unbind may run only once: it clears the target's fields, removes each listener
 * and nulls the stored views, and a second call throws.
 */
package com.belribex.pins;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cameras.pintucam.R;
import com.belribex.pins.widget.SwitchButton;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind. Setting it to null afterwards marks the bindings as cleared, which is how a
   * repeated unbind is detected.
   */
  private SettingActivity target;

  /**
   * These view references exist only so unbind can remove their click listeners. Views that have a
   * listener but no target field are reachable only through these.
   */
  private View upToProView;

  private View closeView;

  private View updateContainerView;

  private View gettingStartContainerView;

  private View sendFeedbackContainerView;

  private View shareQqView;

  private View shareSinaView;

  private View shareWechatView;

  private View shareZoneView;

  private View sharePyqView;

  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description when the id is missing from source. A
    // layout without this view therefore breaks binding at construction, not at the first click.
    view = Utils.findRequiredView(source, R.id.ak, "field 'upToPro' and method 'upToProClick'");
    target.upToPro = Utils.castView(view, R.id.ak, "field 'upToPro'", Button.class);
    upToProView = view;
    // ButterKnife's debouncing listener forwards a click to doClick and ignores repeat clicks that
    // arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.upToProClick();
      }
    });
    target.topContainer = Utils.findRequiredViewAsType(source, R.id.et, "field 'topContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.af, "field 'close' and method 'closeClick'");
    target.close = Utils.castView(view, R.id.af, "field 'close'", ImageView.class);
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeClick();
      }
    });
    target.pins = Utils.findRequiredViewAsType(source, R.id.ik, "field 'pins'", TextView.class);
    target.ver = Utils.findRequiredViewAsType(source, R.id.ip, "field 'ver'", TextView.class);
    target.imageQuality = Utils.findRequiredViewAsType(source, R.id.ge, "field 'imageQuality'", SwitchButton.class);
    // Listener-only binding: no target field receives this view, so updateContainerView is the
    // only reference unbind has to it.
    view = Utils.findRequiredView(source, R.id.j5, "method 'updateContainerClick'");
    updateContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateContainerClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.c8, "method 'gettingStartContainerClick'");
    gettingStartContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gettingStartContainerClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.h5, "method 'sendFeedbackContainerClick'");
    sendFeedbackContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendFeedbackContainerClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.dx, "method 'shareQqClick'");
    shareQqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareQqClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.dy, "method 'shareSinaClick'");
    shareSinaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareSinaClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.dz, "method 'shareWechatClick'");
    shareWechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareWechatClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.e0, "method 'shareZoneClick'");
    shareZoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareZoneClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.dw, "method 'sharePyqClick'");
    sharePyqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sharePyqClick();
      }
    });
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // A null target means unbind already ran. target is nulled before any other work, so a later
    // call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.upToPro = null;
    target.topContainer = null;
    target.close = null;
    target.pins = null;
    target.ver = null;
    target.imageQuality = null;

    // Listeners are detached after the fields are cleared. Each stored view is non-null here,
    // because the constructor either set all of them or threw.
    upToProView.setOnClickListener(null);
    upToProView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    updateContainerView.setOnClickListener(null);
    updateContainerView = null;
    gettingStartContainerView.setOnClickListener(null);
    gettingStartContainerView = null;
    sendFeedbackContainerView.setOnClickListener(null);
    sendFeedbackContainerView = null;
    shareQqView.setOnClickListener(null);
    shareQqView = null;
    shareSinaView.setOnClickListener(null);
    shareSinaView = null;
    shareWechatView.setOnClickListener(null);
    shareWechatView = null;
    shareZoneView.setOnClickListener(null);
    shareZoneView = null;
    sharePyqView.setOnClickListener(null);
    sharePyqView = null;
  }
}
