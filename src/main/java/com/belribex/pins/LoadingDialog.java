/*
 * Shows a dialog in the dq theme whose content view gets a rounded, solid-colored background and
 * an optional message line when the dialog is created.
 */
package com.belribex.pins;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cameras.pintucam.R;

public final class LoadingDialog extends Dialog {

    private Context context;
    private String message;

    public LoadingDialog(Context context) {
        super(context, R.style.dq);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bv);

        //背景设置
        DrawableFactory.gradientBuilder().setSolidColor(context.getResources().getColor(R.color.bc)).setCornerRadius(context, 5f).applyTo(findViewById(R.id.f3));

        TextView textView = (TextView) findViewById(R.id.b1);

        // The message is read once in onCreate; a null or empty value hides the text view instead
        // of leaving an empty line.
        if (!TextUtils.isEmpty(message)) {
            textView.setText(message);
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
