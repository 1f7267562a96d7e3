/*
 * Wires the update dialog's views into UpdateDialogFragment. The skip and update buttons become
 * fields and forward their clicks to nextClick and updateClick; the container, version label and
 * description layout are bound as fields only. unbind clears all five fields and both listeners;
 * it may run once, and a second call throws IllegalStateException.
 */
package com.belribex.pins;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cameras.pintucam.R;

public class UpdateDialogFragment_ViewBinding implements Unbinder {
  private UpdateDialogFragment target;

  /**
   * Only views with click listeners are kept here, so unbind can detach those listeners.
   */
  private View nextView;

  private View updateView;

  public UpdateDialogFragment_ViewBinding(UpdateDialogFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ah, "field 'next' and method 'nextClick'");
    target.next = Utils.castView(view, R.id.ah, "field 'next'", Button.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.al, "field 'update' and method 'updateClick'");
    target.update = Utils.castView(view, R.id.al, "field 'update'", Button.class);
    updateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateClick();
      }
    });
    // findRequiredViewAsType looks the view up and casts it in one step. Binding fails at
    // construction if the id is missing or the view has another type.
    target.topContainer = Utils.findRequiredViewAsType(source, R.id.i7, "field 'topContainer'", RelativeLayout.class);
    target.version_update = Utils.findRequiredViewAsType(source, R.id.iq, "field 'version_update'", TextView.class);
    target.updateDescription = Utils.findRequiredViewAsType(source, R.id.f0, "field 'updateDescription'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    UpdateDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing anything makes any later unbind hit the check above.
    this.target = null;

    target.next = null;
    target.update = null;
    target.topContainer = null;
    target.version_update = null;
    target.updateDescription = null;

    nextView.setOnClickListener(null);
    nextView = null;
    updateView.setOnClickListener(null);
    updateView = null;
  }
}
