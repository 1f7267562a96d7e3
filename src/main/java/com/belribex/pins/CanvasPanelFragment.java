/*
 * Shows a horizontal strip of collage layouts for the chosen photos, lets the user pick one, and
 * cycles the canvas aspect ratio, reporting both to a CanvasListener. newInstance stores the photo
 * paths and the starting layout position as arguments, and initData reads them before starting
 * LoadCanvasTask. That task parses the layout list from an asset named after the photo count and
 * decodes preview bitmaps in the background. It writes the shared canvases and thumbnails fields,
 * which onPostExecute and the click handler later read on the main thread. A layout with a
 * non-zero lock flag opens the payment screen unless the adapter reports it unlocked.
 */
package com.belribex.pins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cameras.pintucam.R;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.pins.hd.HdCanvasJson;

import java.util.ArrayList;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class CanvasPanelFragment extends BaseFragment {
    CanvasListener listener;
    private int screenWidth;
    private int screenHeight;
    private int ratioIndex = 0;
    /**
     * Aspect ratios indexed by ratioIndex. Each click advances the index and wraps 3 back to 0,
     * and updateRatioIcon relies on the same four-entry order.
     */
    private Float[] ratios = new Float[]{1.0F, 0.75F, 1.7777778F, 0.5625F};
    private RecyclerView canvasList;
    private ImageView ratioButton;
    CanvasPreviewAdapter canvasAdapter;
    /**
     * Both lists are filled by LoadCanvasTask in the background and stay null until its background
     * step has run.
     */
    private List<Bitmap> thumbnails;
    private List<HdCanvasJson> canvases;
    /**
     * Position to preselect, taken from the "layoutPos" argument. It is zero-based, while
     * listeners receive it plus one.
     */
    private int selectedIndex = 0;
    private ArrayList<String> photoPaths;

    public static CanvasPanelFragment newInstance(ArrayList<String> photoPaths, int pos) {
        CanvasPanelFragment f = new CanvasPanelFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("photoListPath", photoPaths);
        args.putInt("layoutPos", pos);
        f.setArguments(args);
        return f;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.b3, viewGroup, false);
        initViews(view);
        initData();
        return view;
    }

    @Override
    protected final void initViews(View view) {
        // Screen size is measured first because initData sizes the thumbnails from screenWidth.
        this.initScreenSize();
        this.ratioButton = (ImageView) view.findViewById(R.id.cj);
        // Styles the ratio button with a top-to-bottom gradient between two resource colours and a
        // rounded corner.
        DrawableFactory.gradientBuilder().setGradient(GradientDrawable.Orientation.TOP_BOTTOM, getActivity().getResources().getColor(R.color.bb), getActivity().getResources().getColor(R.color.ba)).setCornerRadius(getActivity(), getActivity().getResources().getInteger(R.integer.l)).applyTo(this.ratioButton);
        this.canvasList = (RecyclerView) view.findViewById(R.id.fw);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.canvasList.setLayoutManager(linearLayoutManager);
        this.canvasList.setItemAnimator(null);
        this.canvasList.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.dl), 0));
    }

    private void initScreenSize() {
        WindowManager wm = (WindowManager) this.getActivity().getSystemService(Context.WINDOW_SERVICE);

        // Reads the display size directly. If that throws, the resource display metrics supply the
        // pixel size instead.
        try {
            this.screenWidth = wm.getDefaultDisplay().getWidth();
            this.screenHeight = wm.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
            this.screenWidth = displayMetrics.widthPixels;
            this.screenHeight = displayMetrics.heightPixels;
        }

    }

    @Override
    protected final void initData() {
        // Each preview is a fifth of the screen width; for example, 216 px on a 1080 px screen.
        this.canvasAdapter = new CanvasPreviewAdapter(this.getActivity(), this.screenWidth / 5);
        this.canvasList.setAdapter(this.canvasAdapter);
        this.canvasAdapter.listener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(int position) {
                // The unlock state is refreshed before the check, so the check uses the adapter's
                // current state rather than the one from the last click.
                canvasAdapter.refreshUnlockState();
                // Locked layouts need the pro version
                if (((HdCanvasJson) canvasAdapter.getItem(position)).getLock() != 0 && !canvasAdapter.unlocked) {
                    // For a locked layout with no unlock, the event is logged and the payment
                    // screen opens with the same source label, leaving the current selection
                    // unchanged.
                    AnalyticsHelper.reportEvent(getActivity(), "pro_introduction", "从布局");
                    PaymentActivity.launch(getActivity(), "从布局");
                    return;
                }

                if (listener != null) {
                    // The listener gets the layout, its 1-based number and whether its freedom
                    // flag is 1. The highlight moves only after that.
                    listener.onCanvasSelected(canvases.get(position), position + 1, canvases.get(position).getFreedom() == 1);
                }

                if (canvasAdapter != null) {
                    canvasAdapter.setSelectedPosition(position);
                }

            }
        };
        // These arguments come from newInstance. A missing position defaults to the first layout.
        this.selectedIndex = getArguments().getInt("layoutPos", 0);
        this.photoPaths = getArguments().getStringArrayList("photoListPath");
        this.ratioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Example: from index 3 the increment gives 4, which wraps to 0, so the ratio
                // becomes 1.0.
                ratioIndex = ratioIndex + 1;
                if (ratioIndex > 3) {
                    ratioIndex = 0;
                }

                updateRatioIcon(ratioIndex);
                if (canvasAdapter != null) {
                    // The adapter and the listener both receive the new ratio, so the previews and
                    // the canvas stay in step.
                    canvasAdapter.setRatio(ratios[ratioIndex]);
                }

                if (listener != null) {
                    listener.onRatioChanged(ratios[ratioIndex]);
                }

            }
        });
        // Shows the icon for the starting index before any click.
        this.updateRatioIcon(this.ratioIndex);
        this.loadCanvasesIfNeeded();
    }

    private void updateRatioIcon(int ratioIndex) {
        // Any index outside 0–3 leaves the icon unchanged.
        switch (ratioIndex) {
            case 0:
                this.ratioButton.setImageResource(R.drawable.f7);
                break;
            case 1:
                this.ratioButton.setImageResource(R.drawable.f9);
                break;
            case 2:
                this.ratioButton.setImageResource(R.drawable.f8);
                break;
            case 3:
                this.ratioButton.setImageResource(R.drawable.f_);
        }

    }

    private void loadCanvasesIfNeeded() {
        // Nothing is loaded for more than nine photos
        if (this.photoPaths != null && this.photoPaths.size() <= 9) {
            this.showParentDialog();
            // The asset name encodes the photo count; for example, four photos load "layout_4".
            // The dialog shown here is dismissed in onPostExecute or in its delayed runnable.
            this.startLoading("layout_" + this.photoPaths.size());
        }
    }

    private void startLoading(String path) {
        (new LoadCanvasTask()).execute(path);
    }

    private List<HdCanvasJson> parseCanvasFile(String path) {
        // AssetLoader supplies the JSON text, which parseCanvasJson turns into layout objects.
        return parseCanvasJson(AssetLoader.loadLayout(this.getActivity(), path));
    }

    private static List<HdCanvasJson> parseCanvasJson(String json) {
        // The anonymous TypeToken subclass preserves the List element type, which erasure would
        // otherwise hide from Gson.
        return new Gson().fromJson(json, new TypeToken<List<HdCanvasJson>>() {
        }.getType());
    }

    /**
     * Results travel through the fragment's fields rather than the String result, which is null on
     * every path.
     */
    final class LoadCanvasTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected final String doInBackground(String... canvasData) {
            // A detached fragment has no activity to read assets from, so the background work is
            // skipped.
            if (getActivity() == null) {
                return null;
            } else {
                // Both fields are written off the main thread and read only after this method
                // returns, in onPostExecute.
                canvases = parseCanvasFile(canvasData[0]);
                thumbnails = CanvasPreviewAdapter.decodeBitmaps(photoPaths, screenWidth);
                return null;
            }
        }

        @Override
        protected final void onPostExecute(String content) {
            super.onPostExecute(content);
            // The fragment may have been detached during parsing, so no views or listeners are
            // touched in that case.
            if (getActivity() == null) {
                return;
            }

            // The freedom flag of the preselected layout decides whether the dialog closes now or
            // after the delayed switch below.
            boolean freeCanvas = canvases.get(selectedIndex).getFreedom() == 1;
            if (!freeCanvas) {
                dismissParentDialog();
            }

            if (canvases == null) {
                return;
            }

            // The selection is set before the data, so the first bind already highlights
            // selectedIndex.
            canvasAdapter.setSelectedPosition(selectedIndex);
            canvasAdapter.setData(thumbnails, canvases);
            if (listener != null) {
                if (!freeCanvas) {
                    // Example: a "layoutPos" of 2 reports the third layout with index 3.
                    listener.onCanvasSelected(canvases.get(selectedIndex), selectedIndex + 1, canvases.get(selectedIndex).getFreedom() == 1);
                } else {
                    // Show the first layout, then switch to the requested one after a short delay
                    listener.onCanvasSelected(canvases.get(0), 1, canvases.get(0).getFreedom() == 1);
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This runs 500 ms later on the main thread, because the Handler was
                            // created in onPostExecute. The loading dialog stays up until this
                            // point.
                            dismissParentDialog();
                            listener.onCanvasSelected(canvases.get(selectedIndex), selectedIndex + 1, canvases.get(selectedIndex).getFreedom() == 1);
                        }
                    }, 500L);
                }
            }

        }
    }

    /**
     * Callbacks come from clicks and from onPostExecute on the main thread. index is 1-based, and
     * freeCanvas mirrors getFreedom() == 1.
     */
    public interface CanvasListener {
        void onRatioChanged(float ratio);

        void onCanvasSelected(HdCanvasJson canvas, int index, boolean freeCanvas);
    }
}
