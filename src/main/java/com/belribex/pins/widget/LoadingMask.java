/*
 * Draws a translucent dark gray rectangle from a top edge down to the bottom of the view. The top
 * edge moves down as progress rises, so the uncovered area grows from the top.
 */
package com.belribex.pins.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class LoadingMask extends View {
    private Paint mPaint;
    private RectF mRect;
    private int mMax = 100;
    private int mProgress = 0;

    public LoadingMask(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public LoadingMask(Context context) {
        this(context, null);
    }

    public LoadingMask(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint() {
        this.mRect = new RectF();
        this.mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mPaint.setColor(Color.DKGRAY);
        this.mPaint.setAlpha(128);
    }

    public void setProgress(final int progress) {
        this.mProgress = progress;
        updateRect();
        invalidate();
    }

    public void setMax(final int max) {
        // Does not redraw; the new maximum takes effect at the next draw.
        this.mMax = max;
    }

    private void updateRect() {
        // Example: height 200 with progress 30 of 100 puts the top edge at 60. A maximum of 0 or
        // less leaves an empty rectangle, and progress above the maximum puts the top edge below
        // the view.
        float start = this.mMax <= 0 ? getHeight() : ((float) this.mProgress / this.mMax) * getHeight();
        this.mRect.set(0.0f, start, getWidth(), getHeight());
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed at draw time because a setProgress call before layout sees a height of 0.
        updateRect();
        canvas.drawRect(this.mRect, this.mPaint);
    }
}
