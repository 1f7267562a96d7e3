/*
 * Shows a horizontal list of watermark ids and, for some ids, opens WatermarkDialogActivity so the
 * user can edit a text, an image path and a background color. A click first passes the id to
 * mListener, then opens the dialog when no text has been set yet or the id is 4 or 5.
 * onWatermarkReselected opens it directly, and the click handler calls it too. The dialog's result
 * returns through onActivityResult under request code 100, which stores the three values in fields
 * and forwards each one to the listener. The stored values are sent back as extras the next time
 * the dialog opens, so edits carry over.
 */
package com.belribex.pins.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cameras.pintucam.R;
import com.belribex.pins.BaseFragment;
import com.belribex.pins.DensityUtil;
import com.belribex.pins.SpacingItemDecoration;
import com.belribex.pins.WatermarkAdapter;
import com.belribex.pins.ui.activity.WatermarkDialogActivity;

import java.util.ArrayList;
import java.util.List;

public class WatermarkFragment extends BaseFragment {
    private static final String TAG = "WatermarkFragment";
    /**
     * May stay null; every use checks it first.
     */
    public WatermarkListener mListener;
    private WatermarkAdapter mAdapter;
    @BindView(R.id.ga)
    RecyclerView mRvWatermark;
    /**
     * Starts empty, so the first click on an id 1 to 3 or 6 opens the dialog.
     */
    private String mText = "";
    private String mImagePath;
    /**
     * Sent to the dialog until a result replaces it.
     */
    private int mBgColor = 0xFFFF5680;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.b6, viewGroup, false);
        // Must run before initViews, which reads mRvWatermark.
        ButterKnife.bind(this, view);
        initViews(view);
        initData();
        return view;
    }

    @Override
    protected final void initViews(View view) {
        this.mAdapter = new WatermarkAdapter(getActivity());
        this.mAdapter.selectionListener = new WatermarkAdapter.OnWatermarkSelectedListener() {
            @Override
            public final void onWatermarkClick(int watermarkId) {
                if (mListener != null) {
                    mListener.onWatermarkSelected(watermarkId);
                }
                // Example: id 2 with mText "" opens dialog type 0, id 2 with mText "abc" opens
                // nothing, and id 5 opens type 2 whatever the text.
                if (TextUtils.isEmpty(mText) || requiresDialog(watermarkId)) {
                    onWatermarkReselected(watermarkId);
                }
            }

            @Override
            public final void onWatermarkReselected(int watermarkId) {
                int type = getDialogType(watermarkId);
                boolean isCircle = isCircle(watermarkId);
                // Ids 0 and 8 to 12 map to -1, so clicking them only notifies the listener.
                if (type != -1) {
                    Intent intent = new Intent(getActivity(), WatermarkDialogActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", type);
                    bundle.putString("text", mText);
                    bundle.putString("image", mImagePath);
                    bundle.putInt("bg", mBgColor);
                    bundle.putBoolean("is_circle", isCircle);
                    intent.putExtras(bundle);
                    // The request code 100 here must match the check in onActivityResult.
                    startActivityForResult(intent, 100);
                }
            }
        };
        this.mRvWatermark.setAdapter(this.mAdapter);
        this.mRvWatermark.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        this.mRvWatermark.setItemAnimator(null);
        this.mRvWatermark.addItemDecoration(new SpacingItemDecoration(DensityUtil.dpToPx(getContext(), -4.0f), 0));
    }

    @Override
    protected final void initData() {
        List<Integer> watermarkIds = new ArrayList<>();
        // Builds ids 0 to 12 but skips 7, which gives 12 items.
        for (int i = 0; i < 13; i++) {
            if (i != 7) {
                watermarkIds.add(i);
            }
        }
        this.mAdapter.watermarkIds = watermarkIds;
        this.mAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled dialog or another request code leaves the stored values unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                mText = extras.getString("text");
                mImagePath = extras.getString("image");
                // A missing "bg" extra reads as 0, not as the initial color.
                mBgColor = extras.getInt("bg", 0);
                if (mListener != null) {
                    mListener.onTextChanged(mText);
                    mListener.onImageChanged(mImagePath);
                    mListener.onBgChanged(mBgColor);
                }
            }
        }
    }

    // Maps a watermark id to the dialog type to open, or -1 when no dialog is needed.
    private static int getDialogType(int watermarkId) {
        // Mapping: ids 4 and 5 give type 2, id 6 gives 1, ids 1 to 3 give 0, and any other id
        // gives -1.
        switch (watermarkId) {
            case 4:
            case 5:
                return 2;
            case 6:
                return 1;
            default:
                switch (watermarkId) {
                    case 1:
                    case 2:
                    case 3:
                        return 0;
                    default:
                        return -1;
                }
        }
    }

    /**
     * Only id 4 is sent with is_circle true.
     */
    private static boolean isCircle(int watermarkId) {
        return watermarkId == 4;
    }

    /**
     * Ids 4 and 5 open the dialog on every click, even after text has been set.
     */
    private static boolean requiresDialog(int watermarkId) {
        return watermarkId == 4 || watermarkId == 5;
    }

    public interface WatermarkListener {
        void onBgChanged(int color);

        void onImageChanged(String imagePath);

        void onTextChanged(String text);

        void onWatermarkSelected(int watermarkId);
    }
}
