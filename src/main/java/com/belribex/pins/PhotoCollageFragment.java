/*
 * Shows the photos whose file paths arrive in the fragment arguments as a vertical stack inside a
 * ConstraintLayout, lets the user restyle and reorder them, and describes the result as an
 * HdCanvas for export. initData builds one RoundImageView per path, sizes it from the file's
 * bounds and stacks it with cumulative top margins, then a DecodeTask decodes downsampled bitmaps
 * in the background into bitmapCache and fills the views. The lists imageViews, topMargins and
 * photoPaths share one index per position and are swapped together. Margin, spacing, corner,
 * pattern and filter setters change only the display, and buildHdCanvas reads the current layout
 * back.
 */
package com.belribex.pins;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cameras.pintucam.R;
import com.belribex.entity.FilterData;
import com.belribex.entity.HdCanvas;
import com.belribex.entity.SubHdCanvas;
import com.belribex.pins.entity.Pattern;
import com.belribex.pins.widget.RoundImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class PhotoCollageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * initData reads the list back under the same "photoListPath" key, and swapImages later
     * reorders that list in place.
     */
    public static PhotoCollageFragment newInstance(ArrayList<String> photoListPath) {
        PhotoCollageFragment photoCollageFragment = new PhotoCollageFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("photoListPath", photoListPath);
        photoCollageFragment.setArguments(args);
        return photoCollageFragment;
    }

    FrameLayout tipContainer;
    FrameLayout canvasContainer;
    ImageView backgroundView;
    ConstraintLayout imageContainer;
    Button upButton;
    Button downButton;
    ImageView toggleButton;
    ScrollView scrollView;

    /**
     * Downsampled bitmaps keyed by file path; assigned once by DecodeTask and set to null in
     * onDestroyView, which the delayed fill in DecodeTask checks before touching views.
     */
    private HashMap<String, Bitmap> bitmapCache;
    /**
     * Base top offset of each position before spacing is added, in the same order as imageViews: 0
     * for the first and then the running sum of the heights above.
     */
    private LinkedList<Integer> topMargins;
    /**
     * Display order from top to bottom; index i here matches index i in topMargins and photoPaths.
     */
    private LinkedList<RoundImageView> imageViews;
    /**
     * Cloned from imageContainer once all photo views exist; swapImages edits its margins and
     * applies it to animate a reorder.
     */
    private ConstraintSet constraintSet;

    private int screenWidth;
    private int screenHeight;

    /**
     * One static scratch buffer for getMatrixValue, so it is shared by every instance and
     * overwritten on each read.
     */
    private static final float[] MATRIX_VALUES = new float[9];

    private final boolean isDebug = false;
    private final String TAG = PhotoCollageFragment.class.getSimpleName();
    /**
     * Both are set in initScreenSize: 36dp is the container margin at margin scale 1, and 32dp is
     * the extra gap per step at spacing scale 1.
     */
    private int maxTopMargin = 0;
    private int spacing = 0;
    private RoundImageView selectedView = null;
    /**
     * Kept so swapImages can reapply the current scales after a reorder.
     */
    private float marginScale = 0.0f;
    private float spacingScale = 0.0f;
    private boolean panelExpanded = false;
    /**
     * Colours of the last applied pattern; a value counts as set only when it contains "#", so the
     * initial " " makes buildHdCanvas fall back to white.
     */
    private String startColor = " ";
    private String endColor = " ";
    private String backgroundImagePath;
    private ArrayList<String> photoPaths;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // initViews must run before initData, which uses imageContainer, the buttons and
        // scrollView.
        View view = inflater.inflate(R.layout.b4, container, false);
        initViews(view);
        initData();
        return view;
    }

    @Override
    protected final void initViews(View view) {
        tipContainer = (FrameLayout) view.findViewById(R.id.ei);
        canvasContainer = (FrameLayout) view.findViewById(R.id.b2);
        backgroundView = (ImageView) view.findViewById(R.id.d4);
        imageContainer = (ConstraintLayout) view.findViewById(R.id.b3);
        upButton = (Button) view.findViewById(R.id.aj);
        downButton = (Button) view.findViewById(R.id.ag);
        toggleButton = (ImageView) view.findViewById(R.id.da);
        scrollView = (ScrollView) view.findViewById(R.id.gj);
        upButton.setOnClickListener(this);
        downButton.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
    }

    @Override
    protected final void initData() {
        photoPaths = getArguments().getStringArrayList("photoListPath");
        // With no list the method returns before any collection, set or view is created.
        if (photoPaths == null) return;

        constraintSet = new ConstraintSet();
        initScreenSize();
        topMargins = new LinkedList<>();
        imageViews = new LinkedList<>();
        bitmapCache = new HashMap<>();
        imageContainer.clearAnimation();
        // The container is the screen width minus 24dp per side, e.g. 1080 px at density 3 gives
        // 1080 - 2*72 = 936.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageContainer.getLayoutParams();
        int margin = DensityUtil.dpToPx(getContext(), 24);
        params.width = screenWidth - (margin << 1);
        imageContainer.setLayoutParams(params);
        int lastTopMargin = 0;
        for (int i = 0; i < photoPaths.size(); i++) {
            String path = photoPaths.get(i);
            final RoundImageView roundImage = new RoundImageView(getContext());
            // Ids start at 1 so each view has a distinct positive id that ConstraintSet can key
            // on.
            roundImage.setId(i + 1);
            roundImage.setScaleType(ImageView.ScaleType.MATRIX);
            // The tag keeps the file path with the view through swaps; getOrderedBitmaps and
            // buildHdCanvas look the photo up through it.
            roundImage.setTag(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the image size without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int w = options.outWidth;
            int h = options.outHeight;
            int width = screenWidth - (DensityUtil.dpToPx(getContext(), 24) << 1);
            // Keeps the photo's aspect ratio at the container width, e.g. a 4000x3000 photo at
            // width 936 gets height 3000*936/4000 = 702.
            int height = (h * width) / w;
            imageViews.add(roundImage);
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(width, height);
            layoutParams.leftToLeft = imageContainer.getId();
            layoutParams.rightToRight = imageContainer.getId();
            layoutParams.topToTop = imageContainer.getId();
            // Every view hangs from the container top with a margin equal to the heights above it,
            // e.g. heights 702 and 1248 give margins 0 and 702.
            layoutParams.topMargin = lastTopMargin;
            topMargins.add(lastTopMargin);
            lastTopMargin += layoutParams.height;
            imageContainer.addView(roundImage, layoutParams);
            roundImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the tapped view draws a stroke; the arrow backgrounds then depend on
                    // whether it is first, last or in between, and with one photo the first-place
                    // branch wins.
                    selectedView = roundImage;
                    selectedView.setDrawStroke(true);
                    int index = imageViews.indexOf(selectedView);
                    for (int j = 0; j < imageViews.size(); j++) {
                        if (j != index) {
                            RoundImageView iv_selected = imageViews.get(j);
                            if (iv_selected != null) iv_selected.setDrawStroke(false);
                        }
                    }
                    if (imageViews.indexOf(selectedView) == 0) {
                        upButton.setBackgroundResource(R.drawable.ef);
                        downButton.setBackgroundResource(R.drawable.ec);
                    } else if (imageViews.indexOf(selectedView) == imageViews.size() - 1) {
                        upButton.setBackgroundResource(R.drawable.ee);
                        downButton.setBackgroundResource(R.drawable.ed);
                    } else {
                        upButton.setBackgroundResource(R.drawable.ee);
                        downButton.setBackgroundResource(R.drawable.ec);
                    }
                }
            });


        }
        // Must run after the loop so the set holds constraints for every photo view.
        constraintSet.clone(imageContainer);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showHintIfNeeded();
            }
        }, 500);
        // Bitmaps arrive asynchronously, so until DecodeTask finishes, views have no drawable and
        // bitmapCache is empty.
        new DecodeTask().execute();
    }

    /**
     * Runs on the DecodeTask worker thread; a file BitmapFactory cannot decode is stored as null,
     * and repeated paths share one entry.
     */
    private HashMap<String, Bitmap> decodeBitmaps(List<String> paths) {
        HashMap<String, Bitmap> bitmaps = new HashMap<>();
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = calcInSampleSize(path);
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            bitmaps.put(path, bitmap);
        }
        return bitmaps;
    }

    /**
     * Rounds the ratio of photo width to two-thirds of the usable width. Example at 1080 px,
     * density 3: (1080 - 144) * 2/3 = 624, and a 4000 px wide photo gives 6.41 + 0.5, so 6, which
     * BitmapFactory rounds down to a power of two, 4.
     */
    private int calcInSampleSize(String filePath) {
        // Without a context the density cannot be read, so the photo is decoded at full size.
        if (getContext() == null) return 1;

        BitmapFactory.Options options = null;
        try {
            options = new BitmapFactory.Options();
        } catch (OutOfMemoryError e) {
            return 1;
        } catch (Exception e) {
            return 1;
        }
        if (options == null) return 1;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        float width = screenWidth - DensityUtil.dpToPx(getContext(), 48f);
        float targetWidth = width / 3f * 2f;
        float value = (float) options.outWidth / targetWidth;
        return (int) (value + 0.5f);
    }

    private void showHintIfNeeded() {
        // the screen may have been left during the delay
        if (getContext() == null) return;
        // The flag is marked before the hint is shown, so it appears at most once per saved
        // setting.
        if (AppSettings.getInstance(getContext()).isFirstLongPic()) {
            AppSettings.getInstance(getContext()).markFirstLongPicShown();
            showHintText();
        }
    }

    /**
     * A 150x50dp white rounded label centered in tipContainer fades in over 500 ms, waits 1000 ms,
     * fades out over 500 ms and is then removed.
     */
    private void showHintText() {
        final TextView tv = new TextView(getContext());
        int width = DensityUtil.dpToPx(getContext(), 150f), height = DensityUtil.dpToPx(getContext(), 50f);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        tv.setTextColor(0xFF22262F);
        tv.setTextSize(14.5f);
        tv.setText(getString(R.string.c1));
        tv.setGravity(Gravity.CENTER);
        DrawableFactory.GradientDrawableBuilder hintBackground = DrawableFactory.gradientBuilder();
        hintBackground.radius = DensityUtil.dpToPx(getContext(), 4.8f);
        hintBackground.setSolidColor(Color.WHITE).applyTo(tv);
        tv.setAlpha(0);
        tipContainer.addView(tv, params);

        ObjectAnimator alphaIn = ObjectAnimator.ofFloat(tv, "alpha", 0, 1);
        alphaIn.setDuration(500);
        final ObjectAnimator alphaOut = ObjectAnimator.ofFloat(tv, "alpha", 1, 0);
        alphaOut.setDuration(500);
        alphaOut.setStartDelay(1000);
        alphaIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                alphaOut.start();
            }

            // A cancelled fade-in still starts the fade-out, whose end or cancel removes the
            // label.
            @Override
            public void onAnimationCancel(Animator animation) {
                alphaOut.start();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        alphaOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tipContainer.removeView(tv);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                tipContainer.removeView(tv);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        alphaIn.start();
    }

    private void initScreenSize() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        try {
            // If the display query throws, the resource display metrics give the size instead.
            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
        maxTopMargin = DensityUtil.dpToPx(getContext(), 36);
        spacing = DensityUtil.dpToPx(getContext(), 32);
    }

    public final void applyPattern(Pattern pattern) {
        // Concatenating with "" turns a null colour into "null", which has no "#" and so counts as
        // unset.
        String start = pattern.getStartColor() + "";
        String end = pattern.getEndColor() + "";
        // One colour gives a solid fill and two a top-to-bottom gradient; if neither value has
        // "#", the container and stored colours stay as they were.
        if (start.contains("#") && !end.contains("#")) {
            DrawableFactory.gradientBuilder().setSolidColor(start).applyTo(canvasContainer);
            startColor = pattern.getStartColor() + "";
            endColor = "";
        } else if (start.contains("#") && end.contains("#")) {
            DrawableFactory.gradientBuilder().setGradient(GradientDrawable.Orientation.TOP_BOTTOM, Color.parseColor(start), Color.parseColor(end)).applyTo(canvasContainer);
            startColor = pattern.getStartColor() + "";
            endColor = pattern.getEndColor() + "";
        }

        // A missing or empty image name clears the background view and forgets the path, so the
        // export has no tiled image.
        if (pattern.getBackgroundImg() == null || "".equals(pattern.getBackgroundImg())) {
            backgroundView.setBackgroundResource(0);
            backgroundImagePath = null;
            return;
        }
        byte[] bytes = AssetLoader.loadPatternImage(getContext(), pattern.getBackgroundImg());
        // If the asset cannot be loaded, the previous background and backgroundImagePath are kept.
        if (bytes == null) return;
        Bitmap originalImage = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        DrawableFactory.bitmapBuilder().setBitmap(getResources(), originalImage).applyTo(backgroundView);
        backgroundImagePath = pattern.getBackgroundImg();
    }

    public final void applyFilter(FilterData filterData) {
        // not decoded yet: there is nothing to filter
        if (getOrderedBitmaps().contains(null)) return;
        List<Bitmap> processedBitmaps;
        // Id 1 shows the cached bitmaps unchanged; other ids pass them to FilterLoader in display
        // order.
        if (filterData.getId() == 1) {
            processedBitmaps = getOrderedBitmaps();
        } else {
            List<Bitmap> originalBitmaps = getOrderedBitmaps();
            processedBitmaps = FilterLoader.applyToBitmaps(getContext(), filterData, originalBitmaps, "filter");
        }
        // Relies on processedBitmaps having one entry per view in the same order.
        for (int i = 0; i < imageViews.size(); i++) {
            RoundImageView imageView = imageViews.get(i);
            imageView.setImageBitmap(processedBitmaps.get(i));
        }
    }

    /**
     * Looks bitmaps up by each view's tag, so the list follows the current on-screen order.
     */
    private List<Bitmap> getOrderedBitmaps() {
        List<Bitmap> bitmaps = new ArrayList<>();
        for (RoundImageView imageView : imageViews) {
            Bitmap bitmap = bitmapCache.get(imageView.getTag());
            bitmaps.add(bitmap);
        }
        return bitmaps;
    }

    /**
     * Applies the fraction to both the container margin and the photo width. Example at density 3
     * with scale 0.5: top = 0.5 * 108 = 54, the container gets 54 above and below, and each photo
     * becomes 936 - 108 = 828 wide while its height stays as set in initData.
     */
    public final void setMarginScale(float scale) {
        marginScale = scale;

        // The cast truncates, so tiny scales give 0.
        int top = (int) (scale * maxTopMargin);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageContainer.getLayoutParams();
        params.topMargin = top;
        params.bottomMargin = top;
        imageContainer.setLayoutParams(params);

        int sideMargin = DensityUtil.dpToPx(getContext(), 24),
                dynamicImageWidth = screenWidth - (sideMargin << 1);
        for (int i = 0; i < imageViews.size(); i++) {
            RoundImageView targetView = imageViews.get(i);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) targetView.getLayoutParams();
            layoutParams.width = dynamicImageWidth - (top << 1);
            targetView.setLayoutParams(layoutParams);
            // not decoded yet: DecodeTask fits the photo when it comes
            if (targetView.getDrawable() == null) continue;
            // The photo is rescaled to fill the new width, then centred.
            scaleToFit(targetView);
            centerImage(targetView);
        }
    }

    /**
     * Position i gets i extra gaps on top of its base offset. Example at density 3 with scale 1:
     * gap 96, so base margins 0, 702, 1950 become 0, 798, 2142.
     */
    public final void setSpacingScale(float scale) {
        spacingScale = scale;
        int dynamicSpacing = (int) (scale * spacing);
        for (int i = 0; i < imageViews.size(); i++) {
            RoundImageView targetView = imageViews.get(i);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) targetView.getLayoutParams();
            int originalMargin = topMargins.get(i);
            layoutParams.topMargin = originalMargin + (dynamicSpacing * i);
            targetView.setLayoutParams(layoutParams);
        }
        imageContainer.invalidate();
    }

    /**
     * The radius is a percentage of half the shorter side, e.g. a 200x100 view at 50 gives 0.5 *
     * 50 = 25; it uses measured sizes, so views not yet laid out get 0.
     */
    public final void setCornerRadiusPercent(float percent) {
        for (int i = 0; i < imageViews.size(); i++) {
            RoundImageView imageView = imageViews.get(i);
            float width = imageView.getWidth();
            float height = imageView.getHeight();
            float radius = width > height ? (percent / 100f) * (height / 2f) : (width / 2f) * (percent / 100f);
            imageView.setRoundCornerRadius(radius);
        }
    }

    /**
     * oriIndex is the upper of two neighbours. The upper one moves down by the lower one's height
     * and the lower one takes the upper's old offset, e.g. offsets 0 and 702 with heights 702 and
     * 1248 become 1248 and 0.
     */
    private void swapImages(int oriIndex, int destIndex, boolean scrollDown) {
        RoundImageView oriImageView = imageViews.get(oriIndex);
        RoundImageView destImageView = imageViews.get(destIndex);
        ConstraintLayout.LayoutParams oriParams = (ConstraintLayout.LayoutParams) oriImageView.getLayoutParams();
        ConstraintLayout.LayoutParams destParams = (ConstraintLayout.LayoutParams) destImageView.getLayoutParams();
        int oriTopMargin = topMargins.get(oriIndex);
        int destTopMargin = topMargins.get(destIndex);
        topMargins.set(oriIndex, oriTopMargin + destParams.height);
        topMargins.set(destIndex, oriTopMargin);
        constraintSet.setMargin(oriImageView.getId(), ConstraintSet.TOP, oriTopMargin + destParams.height);
        constraintSet.setMargin(destImageView.getId(), ConstraintSet.TOP, oriTopMargin);
        // Uses the positions from before the animation; moving down targets the upper view's Y
        // plus the lower view's height, where the upper view lands.
        scrollView.smoothScrollTo(0, scrollDown ? (int) imageViews.get(oriIndex).getY() + imageViews.get(destIndex).getHeight() : (int) imageViews.get(oriIndex).getY());
        // The transition must begin before applyTo so the margin change animates.
        TransitionManager.beginDelayedTransition(imageContainer);
        constraintSet.applyTo(imageContainer);
        // Swapping all three lists after the layout change keeps index i pointing at the view now
        // in place i.
        Collections.swap(imageViews, oriIndex, destIndex);
        Collections.swap(topMargins, oriIndex, destIndex);
        Collections.swap(photoPaths, oriIndex, destIndex);
        // Applying the set writes its stored base margins and clone-time widths back, so both
        // scales are applied again.
        setMarginScale(marginScale);
        setSpacingScale(spacingScale);
    }

    private void moveUp() {
        // indexOf gives -1 when nothing is selected yet.
        int selectedIndex = imageViews.indexOf(selectedView);
        if (selectedIndex == -1 || selectedIndex == 0) return;
        swapImages(selectedIndex - 1, selectedIndex, false);
        // After the swap the same view sits one place higher, so the selection follows it; the
        // down arrow is always updated because it can now move down.
        selectedView = imageViews.get(selectedIndex - 1);
        if (selectedIndex - 1 == 0) upButton.setBackgroundResource(R.drawable.ef);
        downButton.setBackgroundResource(R.drawable.ec);
    }

    private void moveDown() {
        int selectedIndex = imageViews.indexOf(selectedView);
        if (selectedIndex == -1 || selectedIndex == imageViews.size() - 1) return;
        swapImages(selectedIndex, selectedIndex + 1, true);
        // The selected view is now one place lower; the up arrow is updated because it can now
        // move up.
        selectedView = imageViews.get(selectedIndex + 1);
        if (selectedIndex + 1 == imageViews.size() - 1) downButton.setBackgroundResource(R.drawable.ed);
        upButton.setBackgroundResource(R.drawable.ee);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aj:
                moveUp();
                break;
            case R.id.ag:
                moveDown();
                break;
            case R.id.da:
                togglePanel();
                break;
        }
    }

    /**
     * Does nothing until a listener is set; each call flips the state, sets scrollView's bottom
     * padding and moves the toggle button over 200 ms.
     */
    private void togglePanel() {
        if (listener == null) return;
        panelExpanded = !panelExpanded;
        float targetTransY;
        if (panelExpanded) {
            scrollView.setPadding(0, 0, 0, 0);
            toggleButton.setImageResource(R.drawable.d9);
            targetTransY = getResources().getDimensionPixelSize(R.dimen.dp);
        } else {
            scrollView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.dp));
            toggleButton.setImageResource(R.drawable.d8);
            targetTransY = 0f;
        }
        toggleButton.animate().translationY(targetTransY).setDuration(200).start();
        listener.onPanelToggled(panelExpanded);
    }

    public interface OnPanelToggleListener {
        void onPanelToggled(boolean expanded);
    }

    /**
     * Package-private; null unless assigned from outside, and then togglePanel is a no-op.
     */
    OnPanelToggleListener listener;

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Signals the pending fill in DecodeTask to skip its work.
        bitmapCache = null;
    }

    /**
     * Describes the current screen as an HdCanvas: the container's size and margins, a full-size
     * background layer and one layer per photo from its on-screen bounds and tagged path.
     */
    public final HdCanvas buildHdCanvas() {
        int imageWidth = canvasContainer.getWidth();
        int imageHeight = canvasContainer.getHeight();
        HdCanvas canvas = new HdCanvas();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageContainer.getLayoutParams();
        Rect paddings = new Rect(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
        canvas.setMargins(paddings);
        int dimension;
        if (UserPrefs.getImageQuality(getContext()) == 1) {
            // Integer arithmetic scales the height to a fixed width, e.g. a 1080x1920 container at
            // quality 1 gives 750*1920/1080 = 1333; the cap is 8000.
            dimension = 750 * imageHeight / imageWidth;
        } else {
            dimension = 480 * imageHeight / imageWidth;
        }
        if (dimension > 8000) dimension = 8000;
        canvas.setMaxDimension(dimension);
        canvas.setWidth(imageWidth);
        canvas.setHeight(imageHeight);
        canvas.setOutputPath(StorageUtil.getRootPath(PinsApplication.instance) + "/DCIM/" + System.currentTimeMillis() + ".jpg");
        List<SubHdCanvas> subCanvasList = new ArrayList<>();
        SubHdCanvas background = new SubHdCanvas();
        background.setCanvasLTRB(new Rect(0, 0, imageWidth, imageHeight));
        background.setCanvasPaddings(new Rect(0, 0, 0, 0));
        background.setImageLTRB(new RectF(0, 0, imageWidth, imageHeight));
        background.setImageAngle(0);
        background.setImageAlpha(1);
        background.setPostProcess(0);
        background.setFullHdCanvas(true);
        // Same colour rules as applyPattern, with white when no colour was set.
        if (startColor.contains("#") && !endColor.contains("#")) {
            background.setImageBgColor(new int[]{Color.parseColor(startColor)});
        } else if (startColor.contains("#") && endColor.contains("#")) {
            background.setImageBgColor(new int[]{Color.parseColor(startColor), Color.parseColor(endColor)});
            background.setGradientMode(SubHdCanvas.GradientMode.LINEAR_GRADIENT);
            background.setOrientation(SubHdCanvas.Orientation.TOP_BOTTOM);
        } else {
            background.setImageBgColor(new int[]{Color.WHITE});
        }
        // The pattern image is reloaded from assets by its saved name and tiled over the
        // background.
        if (backgroundImagePath != null && !backgroundImagePath.equals("")) {
            byte[] bytes = AssetLoader.loadPatternImage(getContext(), backgroundImagePath);
            background.setImageByte(bytes);
            background.setImageTileMode(Shader.TileMode.REPEAT);
        }
        subCanvasList.add(background);
        // One layer per photo in display order, drawn after the background.
        for (int i = 0; i < imageViews.size(); i++) {
            RoundImageView imageView = imageViews.get(i);
            SubHdCanvas canvasElement = new SubHdCanvas();
            canvasElement.setRoundCorners(imageView.getRoundCorners());
            canvasElement.setCanvasLTRB(new Rect(imageView.getLeft(), imageView.getTop(), imageView.getRight(), imageView.getBottom()));
            canvasElement.setCanvasPaddings(new Rect(imageView.getPaddingLeft(), imageView.getPaddingTop(), imageView.getPaddingRight(), imageView.getPaddingBottom()));
            // The image fills the view's own width and height, with origin at the view's corner.
            canvasElement.setImageLTRB(new RectF(0, 0, imageView.getRight() - imageView.getLeft(), imageView.getBottom() - imageView.getTop()));
            canvasElement.setImageAngle(0);
            canvasElement.setImageAlpha(1);
            String path = (String) imageView.getTag();
            canvasElement.setImagePath(path);
            canvasElement.setPostProcess(1);
            subCanvasList.add(canvasElement);
        }
        canvas.setSubHdList(subCanvasList);
        return canvas;
    }

    /**
     * Decodes off the main thread in doInBackground, then onPostExecute fills the views on the
     * main thread.
     */
    final class DecodeTask extends AsyncTask<Void, Void, String> {


        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected final String doInBackground(Void[] params) {
            return decodeInBackground();
        }

        @Override
        protected final void onPostExecute(String result) {
            onDecodeFinished(result);
        }

        private String decodeInBackground() {
            // Written from the worker thread; views read it only after onPostExecute.
            bitmapCache = decodeBitmaps(photoPaths);
            return null;
        }

        private void onDecodeFinished(String result) {
            super.onPostExecute(result);
            // A detached fragment has no context, so the views are left empty.
            if (getContext() == null) return;
            // The 200 ms delay comes before filling and scaling the views.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // the view may have been destroyed during the delay
                    if (bitmapCache == null) return;
                    for (int i = 0; i < bitmapCache.size(); i++) {
                        RoundImageView imageView = imageViews.get(i);
                        // a photo that could not be decoded leaves its place empty
                        if (bitmapCache.get(photoPaths.get(i)) == null) continue;
                        imageView.setImageBitmap(bitmapCache.get(photoPaths.get(i)));
                        // scaleToFit runs after setImageBitmap so the matrix applies to the new
                        // drawable.
                        scaleToFit(imageView);
                    }
                }
            }, 200);


        }
    }

    /**
     * Sets the matrix scale to the target relative to the current one, e.g. current 1 and target
     * 0.936 post-scales by 0.936; the scale is about the origin, so setMarginScale centres
     * afterwards.
     */
    private void scaleToFit(RoundImageView imageView) {
        Matrix matrix = imageView.getImageMatrix();
        float scaleToFit = calcScale(imageView);
        float currentScale = getMatrixScale(matrix);
        float scaleFactor = scaleToFit / currentScale;
        matrix.postScale(scaleFactor, scaleFactor);
        imageView.setImageMatrix(matrix);
    }

    /**
     * Takes the larger of the width and height ratios so the photo covers the whole view and the
     * overflow is cropped, e.g. a 1000x750 bitmap in a 936x702 view gives 0.936. It needs the
     * bitmap in bitmapCache and a laid-out view.
     */
    private float calcScale(RoundImageView imageView) {
        int index = imageViews.indexOf(imageView);
        String imagePath = photoPaths.get(index);
        Bitmap bitmap = bitmapCache.get(imagePath);
        float viewWidth = imageView.getWidth(), viewHeight = imageView.getHeight();
        float bitmapWidth = bitmap.getWidth(), bitmapHeight = bitmap.getHeight();
        float widthScale = viewWidth / bitmapWidth;
        float heightScale = viewHeight / bitmapHeight;
        return Math.max(widthScale, heightScale);
    }

    /**
     * The length of the first column gives the scale even if the matrix also rotates.
     */
    private static float getMatrixScale(Matrix matrix) {
        float scaleX = getMatrixValue(matrix, Matrix.MSCALE_X);
        float skewY = getMatrixValue(matrix, Matrix.MSKEW_Y);
        return (float) Math.sqrt(Math.pow(scaleX, 2) + Math.pow(skewY, 2));
    }

    /**
     * Copies all nine values into the shared buffer and returns one.
     */
    private static float getMatrixValue(Matrix matrix, int whichValue) {
        matrix.getValues(MATRIX_VALUES);
        return MATRIX_VALUES[whichValue];
    }

    /**
     * Moves the drawn image so it is centred in the view, e.g. a 900 px image at left 0 in an 828
     * px view shifts by (828 - 900)/2 = -36.
     */
    private static void centerImage(ImageView imageView) {
        RectF imageRect = getImageRect(imageView);
        float oriLeft = imageRect.left, oriTop = imageRect.top;
        float imageWidth = imageRect.right - imageRect.left,
                imageHeight = imageRect.bottom - imageRect.top;
        float desMarginLeft = (imageView.getWidth() - imageWidth) / 2, desMarginTop = (imageView.getHeight() - imageHeight) / 2;
        Matrix matrix = imageView.getImageMatrix();
        matrix.postTranslate(desMarginLeft - oriLeft, desMarginTop - oriTop);
        imageView.setImageMatrix(matrix);
    }

    /**
     * The drawable bounds are scaled by the matrix scale and offset by its translation; any
     * rotation is ignored.
     */
    private static RectF getImageRect(ImageView imageView) {
        Matrix matrix = imageView.getImageMatrix();
        Rect bounds = imageView.getDrawable().getBounds();
        float[] values = new float[9];
        matrix.getValues(values);
        float scaleX = values[Matrix.MSCALE_X];
        float skewY = values[Matrix.MSKEW_Y];
        float scale = (float) Math.sqrt((scaleX * scaleX + skewY * skewY));
        float transX = values[Matrix.MTRANS_X];
        float transY = values[Matrix.MTRANS_Y];
        float left = transX, top = transY;
        float right = left + bounds.width() * scale, bottom = top + bounds.height() * scale;
        return new RectF(left, top, right, bottom);
    }
}
