package com.belribex.pins;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.cameras.pintucam.R;

public class UpdateDialogFragment_ViewBinding implements Unbinder {
  private UpdateDialogFragment target;

  private View nextView;

  private View updateView;

  public UpdateDialogFragment_ViewBinding(UpdateDialogFragment target, View source) {
    this.target = target;

    View view;
    view = BindingUtils.findView(source, R.id.ah, "field 'next' and method 'nextClick'");
    target.next = BindingUtils.castView(view, R.id.ah, "field 'next'", Button.class);
    nextView = view;
    view.setOnClickListener(new ClickCallback() {
      @Override
      public void onClick() {
        target.nextClick();
      }
    });
    view = BindingUtils.findView(source, R.id.al, "field 'update' and method 'updateClick'");
    target.update = BindingUtils.castView(view, R.id.al, "field 'update'", Button.class);
    updateView = view;
    view.setOnClickListener(new ClickCallback() {
      @Override
      public void onClick() {
        target.updateClick();
      }
    });
    target.topContainer = BindingUtils.findViewAsType(source, R.id.i7, "field 'topContainer'", RelativeLayout.class);
    target.version_update = BindingUtils.findViewAsType(source, R.id.iq, "field 'version_update'", TextView.class);
    target.updateDescription = BindingUtils.findViewAsType(source, R.id.f0, "field 'updateDescription'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    UpdateDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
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
