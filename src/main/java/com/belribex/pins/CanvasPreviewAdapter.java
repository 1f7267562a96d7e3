/*
 * Shows a row of canvas previews: each item is a frame laid out from one HdCanvasJson, and every
 * item is filled with the same set of photo thumbnails. setData supplies the thumbnails and
 * canvases and resets a per-position cache of ImageViews. bind builds or reuses that position's
 * views and moves them into the item's frame, and layoutShapes then sizes and places one view per
 * shape by scaling canvas coordinates to itemSize and ratio. Selection, lock state and ratio are
 * fields that bind applies, and notify calls trigger the rebinds. decodeBitmaps separately loads
 * downscaled thumbnails from file paths.
 */
package com.belribex.pins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cameras.pintucam.R;
import com.belribex.pins.hd.HdCanvasJson;
import com.belribex.pins.hd.SubHdCanvasJson;
import com.belribex.pins.widget.RoundFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

public final class CanvasPreviewAdapter extends BaseRecyclerAdapter {
    public boolean unlocked;
    /**
     * Maps an adapter position to its own list of ImageViews, one per thumbnail, built on first
     * bind and reused after; setData replaces it with an empty map, so setData must run before any
     * bind.
     */
    private HashMap<Integer, List<View>> itemViews;
    private int screenHeight;
    private List<Bitmap> bitmaps;
    private Context context;
    private int selectedPosition = 0;
    private int screenWidth;
    /**
     * Width-to-height factor for every item: widths are itemSize times ratio while heights stay
     * itemSize.
     */
    private float ratio = 1.0f;
    private Drawable selectedBackground;
    private int itemSize;
    public boolean showSelection = true;

    @Override
    public final void bindItem(int position, View view, int viewType, Object item) {
        bind(position, view, viewType, (HdCanvasJson) item);
    }

    public CanvasPreviewAdapter(Context context, int itemSize) {
        super(context);
        this.context = context;
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        // Sizes from getDefaultDisplay are tried first; any exception falls back to the resource
        // DisplayMetrics.
        try {
            this.screenWidth = windowManager.getDefaultDisplay().getWidth();
            this.screenHeight = windowManager.getDefaultDisplay().getHeight();
        } catch (Exception unused) {
            DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
            this.screenWidth = displayMetrics.widthPixels;
            this.screenHeight = displayMetrics.heightPixels;
        }
        this.itemSize = itemSize;
        // The initial lock state comes from PaymentValidator.verify with the two PinsStrings
        // values; refreshUnlockState repeats the same check later.
        this.unlocked = PaymentValidator.verify(context, PinsStrings.titleText, PinsStrings.descriptionText);
        // Built once and shared by whichever item is selected: a 2-unit stroke in R.color.bv over
        // a solid color of 0, which is fully transparent in ARGB.
        this.selectedBackground = DrawableFactory.gradientBuilder().setStroke(context, 2.0f, ColorCompat.getColor(context, R.color.bv)).setSolidColor(0).build();
    }

    public final void setData(List<Bitmap> thumbnails, List<HdCanvasJson> canvases) {
        this.itemViews = new LinkedHashMap<>();
        this.bitmaps = thumbnails;
        setItems(canvases);
    }

    public final void setRatio(float ratio) {
        this.ratio = ratio;
        // Every item is rebound, since the item sizes and the shape layout both depend on ratio.
        notifyDataSetChanged();
    }

    public final void setSelectedPosition(int position) {
        int previousPosition = this.selectedPosition;
        this.selectedPosition = position;
        if (previousPosition != position) {
            // -1 stands for no earlier selection, so in that case only the new position is
            // refreshed; an unchanged position triggers no refresh at all.
            if (previousPosition != -1) {
                notifyItemChanged(previousPosition);
            }
            notifyItemChanged(position);
        }
    }

    public final void refreshUnlockState() {
        boolean validate = PaymentValidator.verify(this.context, PinsStrings.titleText, PinsStrings.descriptionText);
        // A rebind happens only when the verified state differs from the stored one.
        if (this.unlocked != validate) {
            this.unlocked = validate;
            notifyDataSetChanged();
        }
    }

    @Override
    public final ViewType[] createViewTypes() {
        // There is a single view type, so bind only does work for viewType 0.
        return new ViewType[]{new ViewType()};
    }

    private void bind(int position, View view, int viewType, HdCanvasJson hdCanvasJson) {
        if (viewType == 0) {
            FrameLayout frameLayout = (FrameLayout) ViewUtils.findViewCached(view, R.id.g4);
            // Views are created once per position and kept, so rebinding a position moves the same
            // ImageViews instead of creating new ones.
            if (!this.itemViews.containsKey(position)) {
                this.itemViews.put(position, createImageViews(this.bitmaps));
            }
            attachViews(this.itemViews.get(position), frameLayout);
            // This must follow attachViews: a new ImageView has no layout params until addView
            // gives it FrameLayout ones, which layoutShapes casts and edits.
            layoutShapes(hdCanvasJson, frameLayout, this.ratio, position);
            RoundFrameLayout roundFrameLayout = (RoundFrameLayout) ViewUtils.findViewCached(view, R.id.b4);
            ViewGroup.LayoutParams layoutParams = roundFrameLayout.getLayoutParams();
            int dimensionPixelOffset = this.context.getResources().getDimensionPixelOffset(R.dimen.dm);
            // For example, itemSize 200, an offset of 10 and ratio 0.75 give width (int)(210 *
            // 0.75) = 157 and height 210.
            layoutParams.width = (int) (((float) (this.itemSize + dimensionPixelOffset)) * this.ratio);
            layoutParams.height = this.itemSize + dimensionPixelOffset;
            roundFrameLayout.setLayoutParams(layoutParams);
            // When the boolean resource R.bool.g is true, the outer frame also gets a rounded
            // white background with a light grey border.
            if (this.context.getResources().getBoolean(R.bool.g)) {
                DrawableFactory.gradientBuilder().setCornerRadius(this.context, 4.8f).setSolidColor("#ffffff").setStroke(this.context, 1.0f, "#e4e6ea").applyTo(roundFrameLayout);
            }
            FrameLayout innerFrame = (FrameLayout) ViewUtils.findViewCached(view, R.id.a6);
            ViewGroup.LayoutParams innerParams = innerFrame.getLayoutParams();
            innerParams.width = (int) (((float) this.itemSize) * this.ratio);
            innerParams.height = this.itemSize;
            innerFrame.setLayoutParams(innerParams);
            // The view R.id.di is shown only for a canvas with a non-zero lock value while
            // unlocked is false.
            if (hdCanvasJson.getLock() != 0 && !this.unlocked) {
                ViewUtils.findViewCached(view, R.id.di).setVisibility(View.VISIBLE);
            } else {
                ViewUtils.findViewCached(view, R.id.di).setVisibility(View.INVISIBLE);
            }
            if (this.selectedPosition == position) {
                View selectionMark = ViewUtils.findViewCached(view, R.id.h3);
                selectionMark.setBackground(this.selectedBackground);
                if (this.showSelection) {
                    selectionMark.setVisibility(View.VISIBLE);
                }
                // Returning here skips the hide below; when showSelection is false, the mark keeps
                // whatever visibility the recycled view already had.
                return;
            }
            ViewUtils.findViewCached(view, R.id.h3).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shapes are drawn by the cached views for this position, with the frame inset by padding and
     * each shape pulled in by gap so that neighbouring shapes show a seam.
     */
    private void layoutShapes(HdCanvasJson hdCanvasJson, FrameLayout frameLayout, float ratio, int position) {
        // Rounded to pixels: at density 3, 2 dp gives padding 6 and 1 dp gives gap 3.
        int padding = dpToPx(this.context, 2.0f);
        int gap = dpToPx(this.context, 1.0f);
        float height = (float) this.itemSize;
        float width = ((float) this.itemSize) * ratio;
        float canvas_height = (float) hdCanvasJson.getCanvas_height();
        float canvas_width = ((float) hdCanvasJson.getCanvas_width()) * ratio;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
        layoutParams.width = ((int) width) - (padding * 2);
        layoutParams.height = ((int) height) - (padding * 2);
        frameLayout.setLayoutParams(layoutParams);
        // Factors that map canvas units to item pixels: a canvas 300 high in an item 100 high
        // gives scaleY of one third.
        float scaleY = height / canvas_height;
        float scaleX = width / canvas_width * ratio;
        if (hdCanvasJson != null && hdCanvasJson.getShapes() != null) {
            List<SubHdCanvasJson> shapes = hdCanvasJson.getShapes();
            // Shape i is drawn by the i-th cached ImageView, so a canvas must not have more shapes
            // than there are thumbnails, or get(i) throws IndexOutOfBoundsException; any extra
            // views are left untouched.
            for (int i = 0; i < shapes.size(); i++) {
                SubHdCanvasJson subHdCanvasJson = shapes.get(i);
                ImageView imageView = (ImageView) this.itemViews.get(position).get(i);
                // The first two points give opposite corners, with point 1 taken as the larger
                // one, since each size is the second coordinate minus the first.
                float x = subHdCanvasJson.getPoints().get(0).getX() * scaleX;
                float y = subHdCanvasJson.getPoints().get(0).getY() * scaleY;
                float x2 = subHdCanvasJson.getPoints().get(1).getX() * scaleX;
                float y2 = subHdCanvasJson.getPoints().get(1).getY() * scaleY;
                // For example, a box from x 0 to 50 with gap 3 starts at 3 and is 44 wide; the x
                // == 0 case below then widens it to 47 and moves it back to 0.
                float shapeWidth = (x2 - x) - ((float) (gap * 2));
                float shapeHeight = (y2 - y) - ((float) (gap * 2));
                float left = x + ((float) gap);
                float top = y + ((float) gap);
                // Sides touching the canvas edge take back the gap there
                if (x == 0.0f && x2 != canvas_width) {
                    shapeWidth += (float) gap;
                    left -= (float) gap;
                }
                if (x != 0.0f && x2 == canvas_width) {
                    shapeWidth += (float) gap;
                }
                if (x == 0.0f && x2 == canvas_width) {
                    shapeWidth += (float) (gap * 2);
                    left -= (float) gap;
                }
                if (y == 0.0f && y2 != canvas_height) {
                    shapeHeight += (float) gap;
                    top -= (float) gap;
                }
                if (y != 0.0f && y2 == canvas_height) {
                    shapeHeight += (float) gap;
                }
                if (y == 0.0f && y2 == canvas_height) {
                    shapeHeight += (float) (gap * 2);
                    top -= (float) gap;
                }
                FrameLayout.LayoutParams shapeParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                shapeParams.width = (int) shapeWidth;
                shapeParams.height = (int) shapeHeight;
                shapeParams.leftMargin = (int) left;
                shapeParams.topMargin = (int) top;
                if (hdCanvasJson.getFreedom() == 1) {
                    // nextInt(30) minus 15 gives a whole-degree tilt from -15 to 14, drawn again
                    // on every bind, and FIT_CENTER keeps the whole photo visible.
                    imageView.setRotation((float) (new Random(System.nanoTime()).nextInt(30) - 15));
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                imageView.setLayoutParams(shapeParams);
            }
        }
    }

    /**
     * Converts dp to pixels and rounds to the nearest pixel by adding 0.5 before the int cast.
     */
    private static int dpToPx(Context context, float f) {
        return (int) (f * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Builds one disabled, center-cropped ImageView per bitmap in list order, so the view at index
     * i shows bitmap i.
     */
    private List<View> createImageViews(List<Bitmap> list) {
        List<View> arrayList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ImageView imageView = new ImageView(this.context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(list.get(i));
            imageView.setEnabled(false);
            arrayList.add(imageView);
        }
        return arrayList;
    }

    private static void attachViews(List<View> list, FrameLayout frameLayout) {
        for (int i = 0; i < list.size(); i++) {
            // A View can have only one parent and addView throws if it already has one, so each
            // view is detached first; removeAllViews empties that whole old parent, not just this
            // view.
            if (list.get(i).getParent() != null) {
                ((ViewGroup) list.get(i).getParent()).removeAllViews();
            }
        }
        // Clearing the target first keeps the child order equal to the list order, which
        // layoutShapes relies on by index.
        frameLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            frameLayout.addView(list.get(i));
        }
    }

    public static List<Bitmap> decodeBitmaps(List<String> photoPaths, int screenWidth) {
        // For example, a 1080-pixel screen gives a target of 216 pixels, and more than three
        // photos halve it to 108.
        int targetSize = Math.round(((float) screenWidth) / 5.0f);
        if (photoPaths.size() > 3) {
            targetSize /= 2;
        }
        List<Bitmap> bitmaps = new ArrayList<>();
        for (int i = 0; i < photoPaths.size(); i++) {
            String path = photoPaths.get(i);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = calculateSampleSize(path, targetSize);
            bitmaps.add(BitmapFactory.decodeFile(path, options));
        }
        return bitmaps;
    }

    /**
     * Measures the image without decoding its pixels and returns the longer side divided by the
     * target, truncated.
     */
    private static int calculateSampleSize(String path, int targetSize) {
        BitmapFactory.Options options = null;
        try {
            options = new BitmapFactory.Options();
        } catch (OutOfMemoryError | Exception unused) {
        }
        if (options == null) {
            return 1;
        }
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // For example, a 4000x3000 photo with target 216 gives 4000 / 216 = 18; a result of 0 or 1
        // decodes at full size, because BitmapFactory treats values below 1 as 1.
        return width >= height ? (int) (((float) width) / ((float) targetSize)) : (int) (((float) height) / ((float) targetSize));
    }
}
