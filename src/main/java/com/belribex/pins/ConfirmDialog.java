/*
 * Shows a two-button confirmation dialog whose message and button labels come from the fragment
 * arguments that newInstance stores. onCreateView reads those strings back, inflates the layout,
 * fills the message and both buttons, and sends each button click to the public listener. show and
 * dismiss use the base class's dialog field to skip a second show or a dismiss when nothing is
 * showing. The expected order is newInstance, then assigning listener, then show.
 */
package com.belribex.pins;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cameras.pintucam.R;

/**
 * Confirm Dialog
 */
public class ConfirmDialog extends com.belribex.pins.BaseDialogFragment {

    private String content;
    private String affirmText;
    private String cancelText;

    public static String KEY_CONTENT = "content";
    public static String KEY_AFFIRM = "affirm";
    public static String KEY_CANCEL = "cancel";

    /**
     * The click handlers call this without a null check, so it has to be assigned before the user
     * can tap either button.
     */
    public ConfirmDialog.ConfirmListener listener;

    /**
     * The texts go into the arguments bundle rather than fields, and onCreateView reads them back
     * from getArguments() each time it builds the view.
     */
    public static com.belribex.pins.ConfirmDialog newInstance(String content, String affirm, String cancel) {
        com.belribex.pins.ConfirmDialog dialog = new com.belribex.pins.ConfirmDialog();
        Bundle args = new Bundle();

        args.putString(KEY_CONTENT, content);
        args.putString(KEY_AFFIRM, affirm);
        args.putString(KEY_CANCEL, cancel);

        dialog.setArguments(args);
        return dialog;
    }

    public interface ConfirmListener {
        void onAffirm();

        void onCancel();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDialog();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {

        content = (String) getArguments().get(KEY_CONTENT);
        affirmText = (String) getArguments().get(KEY_AFFIRM);
        cancelText = (String) getArguments().get(KEY_CANCEL);

        View view = inflater.inflate(R.layout.ax, null);
        TextView cancel_btn = view.findViewById(R.id.iu);
        TextView affirm_btn = view.findViewById(R.id.it);
        TextView dialog_message = view.findViewById(R.id.iv);

        // Only the message is drawn in fake bold; the button labels keep the paint the layout
        // gives them.
        dialog_message.getPaint().setFakeBoldText(true);

        cancel_btn.setText(cancelText);
        affirm_btn.setText(affirmText);
        dialog_message.setText(content);

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });

        affirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAffirm();
            }
        });

        return view;
    }

    @Override
    public final void show(FragmentTxnManager manager, String tag) {

        // A null manager, or a dialog that is already showing, ends the call before the base show
        // runs, so repeated calls do not stack dialogs.
        if (null == manager) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // An IllegalStateException from the base show is caught and ignored, so a show the base
        // class rejects simply does nothing.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public final void dismiss() {
        // Dismissing is passed on only while the dialog is showing; otherwise the call is a no-op.
        if (dialog != null && dialog.isShowing()) {
            super.dismiss();
        }
    }


    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }
}
