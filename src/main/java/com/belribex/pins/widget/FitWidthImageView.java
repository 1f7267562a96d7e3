/*
 * Measures itself at the full offered width and derives the height from the drawable's aspect
 * ratio. Without a drawable, or when its intrinsic size is unknown, it uses the offered sizes
 * unchanged. The spec modes are ignored, so an unspecified width passes through as its size value.
 */
package com.belribex.pins.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class FitWidthImageView extends ImageView {
    public FitWidthImageView(final Context context) {
        super(context);
    }

    public FitWidthImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public FitWidthImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int currentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int currentHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        if (getDrawable() != null) {
            int intrinsicWidth = getDrawable().getIntrinsicWidth();
            int intrinsicHeight = getDrawable().getIntrinsicHeight();
            if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                // Integer math: a drawable 400 by 300 at width 1080 gives a height of 810, and any
                // remainder is truncated.
                currentHeight = intrinsicHeight * currentWidth / intrinsicWidth;
            }
        }
        setMeasuredDimension(currentWidth, currentHeight);
    }
}
