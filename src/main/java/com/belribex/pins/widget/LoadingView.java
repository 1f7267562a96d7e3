/*
 * Spins the image with a Handler loop that adds mStep degrees and reposts itself every mRate ms
 * while the view is attached. Attaching starts the loop. Detaching removes pending callbacks and
 * drops the handler and the runnable. A later attach rebuilds both through init, which also resets
 * step and rate to 30 and 60.
 */
package com.belribex.pins.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LoadingView extends ImageView {
    private float mAngle = 0.0f;
    private Handler mHandler;
    private long mRate = 0;
    private Runnable mRotateRunnable;
    private float mStep = 0.0f;

    public LoadingView(final Context context) {
        super(context);
        init();
    }

    public LoadingView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.mHandler = new Handler();
        this.mRotateRunnable = new Runnable() {
            @Override
            public final void run() {
                // The rotation is applied before the increment, so the first frame shows the angle
                // given to setProgress.
                setRotation(mAngle);
                mAngle = mAngle + mStep;
                // Wraps to 0 instead of subtracting 360, so a step that does not divide 360 loses
                // the remainder: with step 50, 350 is followed by 0.
                if (mAngle >= 360.0f) {
                    mAngle = 0.0f;
                }
                mHandler.postDelayed(mRotateRunnable, mRate);
            }
        };
        this.mStep = 30.0f;
        // Values from setStep or setRate are overwritten whenever init runs again after a detach.
        this.mRate = 60;
    }

    public void setStep(final float step) {
        this.mStep = step;
    }

    public void setRate(final long rate) {
        this.mRate = rate;
    }

    public void setProgress(final float progress) {
        // Sets the next angle without redrawing; it shows on the next tick.
        this.mAngle = progress;
    }

    private void startRotation() {
        // Removing first stops repeated attaches from running two loops at once.
        stopRotation();
        this.mHandler.postDelayed(this.mRotateRunnable, this.mRate);
    }

    private void stopRotation() {
        this.mHandler.removeCallbacks(this.mRotateRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.mHandler == null) {
            init();
        }
        startRotation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRotation();
        this.mHandler = null;
        this.mRotateRunnable = null;
    }
}
