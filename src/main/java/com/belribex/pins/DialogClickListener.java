/*
 * Base for the dialog button listeners, holding the dialog to dismiss and its host.
 */
package com.belribex.pins;

import android.app.Dialog;
import android.view.View;

abstract class DialogClickListener implements View.OnClickListener {

    Dialog dialog;
    final AuthDialogHost owner;

    DialogClickListener(AuthDialogHost host, Dialog dialog) {
        owner = host;
        this.dialog = dialog;
    }
}
