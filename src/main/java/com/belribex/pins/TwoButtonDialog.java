/*
 * Shows a plain dialog with a title and either one or two buttons, chosen by whether confirmText
 * is empty. onCreate gives the content a white rounded background, then styles each button with a
 * rounded gradient or outlined background. Every button routes through onClick, which dismisses
 * the dialog and then calls the matching public listener if one is set.
 */
package com.belribex.pins;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cameras.pintucam.R;

/**
 * 二个按钮但填充文本框
 */
public final class TwoButtonDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private String title;
    private String confirmText;
    private String cancelText;

    /**
     * Optional callbacks, checked for null before use. Both run after the dialog has already been
     * dismissed.
     */
    public View.OnClickListener cancelListener;
    public View.OnClickListener confirmListener;

    public TwoButtonDialog(Context context, String title) {
        // The short constructor takes its confirm and cancel labels from the string resources a7
        // and aa.
        this(context, title, context.getString(R.string.a7), context.getString(R.string.aa));
    }

    public TwoButtonDialog(Context context, String title, String confirmText, String cancelText) {
        super(context, R.style.dq);

        this.title = title;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.az);

        LinearLayout content = (LinearLayout) findViewById(R.id.eq);
        DrawableFactory.gradientBuilder().setSolidColor("#ffffff").setCornerRadius(context,DensityUtil.dpToPx(getContext(),5)).applyTo(content);

        TextView titleTextView = (TextView) findViewById(R.id.iy);
        titleTextView.setText(title);

        // One corner radius, the result of dpToPx for 50, shared by every button background below.
        int cornerRadius = DensityUtil.dpToPx(getContext(),50);

        // A null or empty confirmText switches to the single-button layout: the ir group is hidden
        // and j2 shows cancelText with the gradient background.
        if (TextUtils.isEmpty(confirmText)) {
            findViewById(R.id.ir).setVisibility(View.GONE);

            TextView textView = (TextView) findViewById(R.id.j2);

            textView.setVisibility(View.VISIBLE);

            DrawableFactory.gradientBuilder().setGradient(GradientDrawable.Orientation.LEFT_RIGHT,context.getResources().getColor(R.color.bq), context.getResources().getColor(R.color.bp)).setCornerRadius(context, cornerRadius).applyTo(textView);
            textView.setText(cancelText);
            textView.setOnClickListener(this);
        } else {
            // In the two-button layout, confirm is white with a thin gray outline and cancel uses
            // the same gradient as the single button.
            TextView yesTextView = (TextView) findViewById(R.id.is);
            DrawableFactory.gradientBuilder().setSolidColor("#ffffff").setCornerRadius(context, cornerRadius).setStroke(context, 0.5f, "#b7b9bb").applyTo(yesTextView);
            yesTextView.setText(confirmText);
            yesTextView.setOnClickListener(this);

            TextView cancelTextView = (TextView) findViewById(R.id.j1);
            DrawableFactory.gradientBuilder().setGradient(GradientDrawable.Orientation.LEFT_RIGHT, context.getResources().getColor(R.color.bq), context.getResources().getColor(R.color.bp)).setCornerRadius(context, cornerRadius).applyTo(cancelTextView);
            cancelTextView.setText(cancelText);
            cancelTextView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The cancel branch covers j1 from the two-button layout and j2 from the single-button
        // one; any other view id does nothing.
        switch (v.getId()) {
            case R.id.is:
                dismiss();
                if (confirmListener != null) confirmListener.onClick(v);
                break;

            case R.id.j1:
            case R.id.j2:
                dismiss();
                if (cancelListener != null) cancelListener.onClick(v);
                break;
        }
    }
}
