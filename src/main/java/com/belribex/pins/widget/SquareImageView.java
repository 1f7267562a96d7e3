/*
 * Shows an ImageView whose height is forced to its measured width, with an optional foreground
 * drawable drawn on top. setForeground attaches the drawable's callback and state, the state and
 * drawable hooks keep it animated and in sync, and the measure and size callbacks keep its bounds
 * matched to the view.
 */
package com.belribex.pins.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
    private Drawable foreground;

    public SquareImageView(Context context) {
        this(context, null);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForegroundResource(int resId) {
        // Loads through Resources.getDrawable(int), which applies no theme.
        setForeground(getContext().getResources().getDrawable(resId));
    }

    @Override
    public void setForeground(Drawable drawable) {
        // Skipping the same instance avoids detaching and then reattaching its callback.
        if (foreground == drawable) {
            // Object is already attached
            return;
        }

        // Detach old drawable
        if (foreground != null) {
            // Without this the old drawable could keep invalidating this view or running scheduled
            // frames on it.
            foreground.setCallback(null);
            unscheduleDrawable(foreground);
        }

        foreground = drawable;

        if (drawable != null) {
            // Make sure we get notified when the drawable changes
            drawable.setCallback(this);
            if (drawable.isStateful()) {
                // Applies the current pressed or focused state at once instead of waiting for the
                // next state change.
                drawable.setState(getDrawableState());
            }
        }

        // Ask the view to update itself
        requestLayout();
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this, invalidation and animation scheduling requested by the foreground would be
        // ignored.
        return super.verifyDrawable(who) || who == foreground;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (foreground != null) {
            foreground.jumpToCurrentState();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (foreground != null && foreground.isStateful()) {
            foreground.setState(getDrawableState());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is replaced by the measured width, so a view 120px wide is always 120px tall.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());

        if (foreground != null) {
            // The bounds use the width twice to match the forced square size.
            foreground.setBounds(0, 0, getMeasuredWidth(), getMeasuredWidth());
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (foreground != null) {
            // Covers size changes that happen after measuring, such as a layout with different
            // final dimensions.
            foreground.setBounds(0, 0, w, h);
            invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The foreground is drawn after the image, so it always appears on top.
        super.draw(canvas);
        if (foreground != null) {
            foreground.draw(canvas);
        }
    }
}
