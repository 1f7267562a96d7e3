/*
 * Shows a dialog with an image loaded by Glide and one or two buttons, in the variant named by the
 * from argument. newInstance puts the mode and image URL into the arguments bundle. onCreateView
 * reads them back, sets the button backgrounds and labels for that mode, and sends button and
 * image clicks to the public listener. show and dismiss use the base class's dialog field to skip
 * a duplicate show, or a dismiss when nothing is showing.
 */
package com.belribex.pins;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.cameras.pintucam.R;
import com.bumptech.glide.Glide;

/**
 * 图片提示框
 */
public class ImageDialog extends com.belribex.pins.BaseDialogFragment {

    /**
     * The two values of the from argument that onCreateView understands; any other value makes it
     * return null.
     */
    public static String TYPE_COMPILE = "compile";
    public static String TYPE_MAIN = "main";

    private String mode;
    private String imageUrl;
    public static String KEY_ID = "id";
    public static String KEY_IS_STAT_ID = "isStatId";

    /**
     * These keys are private, so callers can set the mode and URL only through newInstance.
     */
    private static String KEY_FROM = "from";
    private static String KEY_IMAGE_URL = "dialog_image_url";

    public interface ImageDialogListener {
        void onPrimaryClick();

        void onSecondaryClick();

        void onImageClick();
    }

    /**
     * The click handlers call this without a null check, so it must be set before the dialog can
     * be clicked.
     */
    public ImageDialogListener listener;

    private ImageView imageView;

    public static com.belribex.pins.ImageDialog newInstance(String from, String imageUrl) {
        com.belribex.pins.ImageDialog dialog = new com.belribex.pins.ImageDialog();
        Bundle args = new Bundle();

        args.putString(KEY_FROM, from);
        args.putString(KEY_IMAGE_URL, imageUrl);

        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDialog();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {

        // mode must be non-null here, because equals is called on it in the checks below.
        mode = (String) getArguments().get(KEY_FROM);
        imageUrl = (String) getArguments().get(KEY_IMAGE_URL);

        View view = inflater.inflate(R.layout.ay, null);

        // Compile mode shows both buttons, the secondary one with background at and the primary
        // with as, and sends both clicks and image taps to the listener.
        if (mode.equals(TYPE_COMPILE)) {
            Button secondaryButton = view.findViewById(R.id.bj);
            Button primaryButton = view.findViewById(R.id.bi);

            secondaryButton.setBackgroundResource(R.drawable.at);
            primaryButton.setBackgroundResource(R.drawable.as);

            primaryButton.setText(R.string.d6);
            secondaryButton.setText(R.string.d5);

            imageView = view.findViewById(R.id.bh);
            // The image is loaded through the hosting activity with rounded corners whose radius
            // is the integer resource m, so the fragment must be attached to an activity when its
            // view is built.
            Glide.with(getActivity())
                    .load(imageUrl)
                    .transform(new RoundedCornersTransformation(getActivity(), getActivity().getResources().getInteger(R.integer.m)))
                    .into(imageView);

            secondaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSecondaryClick();
                }
            });

            primaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPrimaryClick();
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onImageClick();
                }
            });

        } else if (mode.equals(TYPE_MAIN)) {

            Button secondaryButton = view.findViewById(R.id.bj);
            Button primaryButton = view.findViewById(R.id.bi);

            // Main mode hides the secondary button, so onSecondaryClick is never called here; the
            // primary button takes the at background that compile mode gives the secondary one,
            // along with text color d0.
            secondaryButton.setVisibility(View.GONE);
            primaryButton.setBackgroundResource(R.drawable.at);

            primaryButton.setText(R.string.d2);
            primaryButton.setTextColor(getActivity().getResources().getColor(R.color.d0));

            imageView = view.findViewById(R.id.bh);
            Glide.with(getActivity())
                    .load(imageUrl)
                    .transform(new RoundedCornersTransformation(getActivity(), getActivity().getResources().getInteger(R.integer.m)))
                    .into(imageView);

            primaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPrimaryClick();
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onImageClick();
                }
            });

        } else {
            // An unknown mode produces no view at all instead of an empty layout.
            return null;
        }

        return view;
    }

    @Override
    public final void show(FragmentTxnManager manager, String tag) {

        if (null == manager) {
            return;
        }
        // Skipping the call while the dialog is showing keeps a second tap from opening a
        // duplicate.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // An IllegalStateException from the base show is caught and ignored, so the call then does
        // nothing.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public final void dismiss() {
        // Dismissing is passed on only while the dialog is showing.
        if (dialog != null && dialog.isShowing()) {
            super.dismiss();
        }
    }
}
