/*
 * Builds watermark overlays as child views of a frame and can capture them as one bitmap.
 * setWatermarkData keeps its own copy of the list and rebuilds every child from it. An entry of
 * type 0 becomes a styled TextView; any other type becomes a RoundImageView loaded by Glide.
 * Sizes, paddings and margins are given in dp and converted to pixels, and each child is placed by
 * its margins and layout gravity. getWatermarkAsBitmap renders the current children through the
 * drawing cache and returns a copy.
 */
package com.belribex.pins.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.pins.DensityUtil;
import com.bumptech.glide.Glide;
import com.belribex.pins.entity.Watermark;

import java.util.ArrayList;
import java.util.List;

public class WatermarkLayout extends FrameLayout {
    private String text = "";
    private int bgColor = 0xFFFF5680;
    private String imagePath;
    private List<Watermark> watermarks;

    public WatermarkLayout(Context context) {
        this(context, null);
    }

    public WatermarkLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatermarkLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * Copies the entries into the view's own list, so later changes to the caller's list do not
     * alter it. A null or empty list removes every watermark view.
     */
    public void setWatermarkData(List<Watermark> watermarks) {
        if (this.watermarks == null) {
            this.watermarks = new ArrayList<>();
        }

        if (this.watermarks.size() > 0) {
            this.watermarks.clear();
        }

        if (watermarks != null && watermarks.size() > 0) {
            this.watermarks.addAll(watermarks);
        }

        refreshViews();
    }

    /**
     * Discards all children and builds new ones from the list; null entries are skipped.
     */
    private void refreshViews() {
        removeAllViews();

        if (watermarks != null && watermarks.size() > 0) {
            for (int i = 0; i < watermarks.size(); i++) {
                Watermark watermark = watermarks.get(i);
                if (watermark == null) {
                    continue;
                }

                if (watermark.getType() == 0) { // 文本
                    addTextView(watermark);
                } else { // 图像
                    addImageView(watermark);
                }
            }
        }

        invalidate();
    }

    private void addTextView(Watermark watermark) {
        TextView textView = new TextView(getContext());
        textView.setShadowLayer(dpToPx(1.5f), 0, dpToPx(0.5f), 0x4C2C2C2D);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(watermark.getText());
        // TextView treats this value as sp.
        textView.setTextSize(watermark.getTextSize());
        textView.setTextColor(watermark.getTextColor());
        textView.setBackgroundColor(watermark.getTextBgColor());

        final String fontTypeAsset = watermark.getFontType();
        if (fontTypeAsset != null) {
            Typeface fontType = Typeface.createFromAsset(getContext().getAssets(), fontTypeAsset);
            textView.setTypeface(fontType);
        }
        textView.setGravity(watermark.getTextGravity());

        // Zero or a negative value keeps the TextView's default line limit.
        if (watermark.getMaxLines() > 0) {
            textView.setMaxLines(watermark.getMaxLines());
        }

        final int txtMaxWidth = watermark.getTxtMaxWidth();
        if (txtMaxWidth > 0) {
            textView.setMaxWidth(dpToPx(txtMaxWidth));
        }

        textView.setPadding(
                dpToPx(watermark.getLeftPadding()),
                dpToPx(watermark.getTopPadding()),
                dpToPx(watermark.getRightPadding()),
                dpToPx(watermark.getBottomPadding()));

        // Only positive sizes are taken as dp; zero and negative values pass through unchanged, so
        // -1 and -2 act as MATCH_PARENT and WRAP_CONTENT. For example, 120 becomes dpToPx(120),
        // while -2 stays -2.
        int layoutWidth = watermark.getTxtWidth();
        int layoutHeight = watermark.getTxtHeight();
        if (layoutWidth > 0) {
            layoutWidth = dpToPx(layoutWidth);
        }

        if (layoutHeight > 0) {
            layoutHeight = dpToPx(layoutHeight);
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layoutWidth,
                layoutHeight);
        layoutParams.leftMargin = dpToPx(watermark.getLeftMargin());
        layoutParams.topMargin = dpToPx(watermark.getTopMargin());
        layoutParams.rightMargin = dpToPx(watermark.getRightMargin());
        layoutParams.bottomMargin = dpToPx(watermark.getBottomMargin());
        layoutParams.gravity = watermark.getLayoutGravity();

        addView(textView, layoutParams);
    }

    private void addImageView(Watermark watermark) {
        RoundImageView imageView = new RoundImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        final String imgPath = watermark.getImgPath();
        if (imgPath != null) {
            // The resource id is shown as a placeholder while Glide loads the path.
            Glide.with(getContext()).load(imgPath).centerCrop()
                    .placeholder(watermark.getImgResId()).into(imageView);
            if (watermark.isCircle()) {
                // The corner radius is set to the full side length in pixels.
                imageView.setRoundCornerRadius(dpToPx(watermark.getImgWidth()));
            }
        } else {
            imageView.setImageResource(watermark.getImgResId());
        }

        // Image watermarks are always square, with imgWidth used for both sides.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                dpToPx(watermark.getImgWidth()), dpToPx(watermark.getImgWidth()));
        layoutParams.leftMargin = dpToPx(watermark.getLeftMargin());
        layoutParams.topMargin = dpToPx(watermark.getTopMargin());
        layoutParams.rightMargin = dpToPx(watermark.getRightMargin());
        layoutParams.bottomMargin = dpToPx(watermark.getBottomMargin());
        layoutParams.gravity = watermark.getLayoutGravity();

        addView(imageView, layoutParams);
    }

    private int dpToPx(float dp) {
        return DensityUtil.dpToPx(getContext(), dp);
    }

    /**
     * Returns null when no drawing cache could be built.
     */
    public Bitmap getWatermarkAsBitmap() {
        setDrawingCacheEnabled(true);
        buildDrawingCache();
        Bitmap drawingCache = getDrawingCache();
        Bitmap bitmap = null;
        if (drawingCache != null) {
            // The cache is released just below, so the result is copied first.
            bitmap = Bitmap.createBitmap(drawingCache);
        }

        destroyDrawingCache();
        return bitmap;
    }
}
