/*
 * Button listener that dismisses its dialog, then passes the stored tag to onComplete, behaving
 * the same as DialogPositiveListener.
 */
package com.belribex.pins;

import android.app.Dialog;
import android.view.View;

/**
 * 点击监听器——关闭对话框并调用回调
 */
final class DialogNegativeListener extends DialogClickListener {

    final AuthListener callback;
    final Object tag;
    final AuthDialogHost owner3;

    DialogNegativeListener(AuthDialogHost host, Dialog dialog, AuthListener listener, Object tag) {
        super(host, dialog);
        owner3 = host;
        callback = listener;
        this.tag = tag;
    }

    @Override
    public final void onClick(View view) {
        // The isShowing check avoids dismissing a closed dialog, but the callback still fires on
        // every click.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AuthListener listener = callback;
        if (listener != null) {
            listener.onComplete(tag);
        }
    }
}
