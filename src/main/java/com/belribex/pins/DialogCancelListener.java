/*
 * When the dialog is cancelled, passes the stored tag to the listener's onComplete, the same call
 * the button listeners make. A null listener makes cancelling a no-op.
 */
package com.belribex.pins;

import android.content.DialogInterface;

/**
 * 对话框取消监听器——调用回调
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {

    final AuthListener callback;
    final Object tag;
    final AuthDialogHost owner;

    DialogCancelListener(AuthDialogHost host, AuthListener listener, Object tag) {
        owner = host;
        callback = listener;
        this.tag = tag;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        AuthListener listener = callback;
        if (listener != null) {
            listener.onComplete(tag);
        }
    }
}
