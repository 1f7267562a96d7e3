package com.belribex.pins;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * An AppFragment shown in its own Dialog (as the framework DialogFragment does).
 */
public class BaseDialogFragment extends AppFragment implements DialogInterface.OnDismissListener {

    protected Dialog dialog;

    /**
     * Read only in onActivityCreated, so setupDialog must be called before the fragment reaches
     * that point.
     */
    private boolean plainWindow;

    /**
     * The dialog gets no title and a transparent window: the fragment's layout is the whole dialog.
     */
    public void setupDialog() {
        plainWindow = true;
    }

    public void show(FragmentTxnManager manager, String tag) {
        // Added without a container, so the fragment's view goes into the dialog rather than into
        // the activity layout.
        manager.fragmentManager.beginTransaction().add(this, tag).commit();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dialog = new Dialog(getActivity());
        if (plainWindow) {
            // The window feature must be requested before setContentView, or the framework throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View view = getView();
        if (view != null) {
            dialog.setContentView(view);
        }
        dialog.setOwnerActivity(getActivity());
        dialog.setOnDismissListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        dialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        // hide, not dismiss, so onStart can show the same dialog again.
        dialog.hide();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The field is cleared before dismissing so that onDismiss sees null and doesn't remove a
        // fragment that is already being torn down.
        Dialog d = dialog;
        dialog = null;
        d.dismiss();
    }

    /**
     * Dialog closed (dismiss or back key): the fragment leaves its manager.
     */
    @Override
    public void onDismiss(DialogInterface d) {
        // dialog is null only while onDestroyView dismisses it.
        if (dialog != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
