/*
 * A ConstraintLayout whose children must all be RoundFrameLayout stickers, which the user can
 * drag, pinch-scale and twist-rotate while freedom mode is on. A touch down picks the topmost
 * sticker under the finger. Later moves rewrite that sticker's margins or size in mConstraintSet
 * and apply the set to the layout. Rotation is stored on each sticker and reapplied after every
 * touch event and every layout pass. Dragging and zooming do nothing until setApplyConstraintSet
 * supplies a set, and that call also snapshots the set so reset can restore it.
 */
package com.belribex.pins.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.belribex.pins.DensityUtil;

import java.util.Random;

public class ConstraintStickerLayout extends ConstraintLayout {
    private static final String TAG = "ConstraintStickerLayout";
    private static boolean sLogEnabled = true;
    /**
     * MODE_NONE is set on any finger up, so moves are ignored until the next down.
     */
    private static int MODE_NONE = -1;
    private static int MODE_DRAG = 0;
    private static int MODE_ZOOM = 1;
    private ConstraintSet mConstraintSet;
    private ConstraintSet mOriginConstraintSet;
    private RoundFrameLayout mCurrentSticker = null;
    private int mMode = MODE_DRAG;
    /**
     * Holds the finger-pair angle minus the sticker's rotation at pinch start, so the current
     * angle minus this value gives the new rotation.
     */
    private float mStartAngle;
    private boolean mDebug = false;
    private boolean mFreedomMode = false;
    private ChildOrderChangeListener mChildOrderChangeListener;
    private Paint mPaint;
    private float mLastX;
    private float mLastY;
    private float mOldDist;
    private float mMinWidth = 1.0f;
    private float mMinHeight = 1.0f;
    /**
     * Updated in onMeasure to the layout's own size; zoom keeps sticker content within these
     * bounds.
     */
    private float mMaxWidth = 1.0f;
    private float mMaxHeight = 1.0f;
    private boolean mKeepRotation = true;
    private float mStickerPadding;

    public ConstraintStickerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public ConstraintStickerLayout(Context context) {
        this(context, null);
    }

    public ConstraintStickerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint() {
        this.mStickerPadding = DensityUtil.dpToPx(getContext(), 10.0f);
        this.mPaint = new Paint();
        this.mPaint.setStyle(Paint.Style.STROKE);
        // Stroke width in pixels for the debug outlines drawn in dispatchDraw.
        this.mPaint.setStrokeWidth(10.0f);
    }

    public void setFreedomMode(boolean mode) {
        this.mFreedomMode = mode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With freedom mode off the event is not consumed and goes on to other handlers; with it
        // on, every event is consumed.
        if (this.mFreedomMode) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    handleDown(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting either finger of a pinch ends the gesture, so the remaining finger
                    // does not resume dragging.
                    this.mMode = MODE_NONE;
                    break;
                case MotionEvent.ACTION_MOVE:
                    handleMove(event);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    handlePointerDown(event);
                    break;
            }
            // Runs after every event type and sets each sticker's view rotation back to its stored
            // angle.
            applyRotations();
            return true;
        }
        return false;
    }

    private void handleDown(MotionEvent event) {
        // Drag mode is set even when no sticker is hit, and handleMove then returns early because
        // mCurrentSticker is null.
        this.mMode = MODE_DRAG;
        this.mLastX = event.getX();
        this.mLastY = event.getY();
        this.mCurrentSticker = findStickerAt(this.mLastX, this.mLastY);
        if (this.mCurrentSticker != null) {
            // Moves the sticker to the last child index, so findStickerAt finds it first on the
            // next touch.
            this.mCurrentSticker.bringToFront();
            invalidate();
            if (this.mChildOrderChangeListener != null) {
                this.mChildOrderChangeListener.onChildSelected(this.mCurrentSticker);
            }
        }
    }

    private void handlePointerDown(MotionEvent event) {
        if (this.mCurrentSticker != null) {
            this.mOldDist = spacing(event);
            this.mStartAngle = rotationOf(event);
            // Fingers closer than 10 px keep drag mode, which avoids dividing by a near-zero
            // distance later.
            if (this.mOldDist > 10.0f) {
                float rotate = this.mCurrentSticker.getCurrentRotate();
                // Example: fingers at 30 degrees over a sticker rotated 10 give a start angle of
                // 20, so fingers later at 50 degrees rotate the sticker to 30.
                this.mStartAngle -= rotate;
                this.mMode = MODE_ZOOM;
            }
        }
    }

    private void handleMove(MotionEvent event) {
        float x, y;
        if (this.mCurrentSticker != null) {
            if (this.mMode == MODE_DRAG) {
                if (this.mConstraintSet != null) {
                    x = event.getX();
                    y = event.getY();
                    // The delta is taken from the previous event, not from the down point.
                    float dx = x - this.mLastX;
                    float dy = y - this.mLastY;
                    this.mLastX = x;
                    this.mLastY = y;
                    float left = this.mCurrentSticker.getX();
                    float top = this.mCurrentSticker.getY();
                    float left2 = left + dx;
                    float top2 = top + dy;
                    // End and bottom margins are chosen to keep the size: in a layout 1000 wide, a
                    // sticker 200 wide at left 300 gets end 500.
                    float end = (float) (getWidth() - (this.mCurrentSticker.getWidth() + left2));
                    float bottom = (float) (getHeight() - (this.mCurrentSticker.getHeight() + top2));
                    // Margins are truncated to int, while mLastX and mLastY stay float.
                    this.mConstraintSet.connect(this.mCurrentSticker.getId(), ConstraintSet.START, getId(), ConstraintSet.START, (int) left2);
                    this.mConstraintSet.connect(this.mCurrentSticker.getId(), ConstraintSet.END, getId(), ConstraintSet.END, (int) end);
                    this.mConstraintSet.connect(this.mCurrentSticker.getId(), ConstraintSet.TOP, getId(), ConstraintSet.TOP, (int) top2);
                    this.mConstraintSet.connect(this.mCurrentSticker.getId(), ConstraintSet.BOTTOM, getId(), ConstraintSet.BOTTOM, (int) bottom);
                    this.mConstraintSet.applyTo(this);
                }
            } else if (this.mMode == MODE_ZOOM && this.mConstraintSet != null) {
                float newDist = spacing(event);
                float rotation = rotationOf(event);
                if (newDist > 10.0f) {
                    // Scale is relative to the previous event: old distance 100, new distance 110
                    // and current scale 1.5 give 1.65.
                    float scale = (newDist / this.mOldDist) * this.mCurrentSticker.getCurrentScale();
                    this.mOldDist = newDist;
                    float width = (float) this.mCurrentSticker.getWidth();
                    float height = (float) this.mCurrentSticker.getHeight();
                    float borderWidth = this.mCurrentSticker.getBorderWidth();
                    float originWidth = this.mCurrentSticker.getOriginWidth();
                    float originHeight = this.mCurrentSticker.getOriginHeight();
                    // Size is the original size times scale plus a border on each side: origin
                    // 200, scale 1.65 and border 5 give 340.
                    float newWidth = (2.0f * borderWidth) + (originWidth * scale);
                    float newHeight = (2.0f * borderWidth) + (originHeight * scale);
                    // When the pinch would exceed the layout size, the scale instead drops 1% from
                    // its current value.
                    if (newWidth > this.mMaxWidth + (2.0f * borderWidth) || newHeight > this.mMaxHeight + (2.0f * borderWidth)) {
                        scale = this.mCurrentSticker.getCurrentScale() * 0.99f;
                        newWidth = (2.0f * borderWidth) + (originWidth * scale);
                        newHeight = (2.0f * borderWidth) + (originHeight * scale);
                    }
                    // Round the new size to the nearest pixel
                    if ((newWidth - (float) ((int) newWidth)) >= 0.5f) {
                        // Example: 340.6 becomes 341.6 and is truncated to 341 below.
                        newWidth += 1.0f;
                    }
                    if ((newHeight - (float) ((int) newHeight)) >= 0.5f) {
                        newHeight += 1.0f;
                    }
                    this.mCurrentSticker.setCurrentScale(scale);
                    this.mConstraintSet.constrainWidth(this.mCurrentSticker.getId(), (int) newWidth);
                    this.mConstraintSet.constrainHeight(this.mCurrentSticker.getId(), (int) newHeight);
                    ConstraintLayout.LayoutParams currentLayoutParams = (ConstraintLayout.LayoutParams) this.mCurrentSticker.getLayoutParams();
                    // Each margin moves back by half the growth so the sticker grows around its
                    // center: width 300 to 340 moves a left margin of 100 to 80.
                    this.mConstraintSet.setMargin(this.mCurrentSticker.getId(), ConstraintSet.START, currentLayoutParams.leftMargin - ((int) ((newWidth - width) / 2.0f)));
                    this.mConstraintSet.setMargin(this.mCurrentSticker.getId(), ConstraintSet.TOP, currentLayoutParams.topMargin - ((int) ((newHeight - height) / 2.0f)));
                    this.mConstraintSet.applyTo(this);
                    float rotation2 = rotation - this.mStartAngle;
                    this.mCurrentSticker.setPivotX((float) (this.mCurrentSticker.getWidth() / 2));
                    this.mCurrentSticker.setPivotY((float) (this.mCurrentSticker.getHeight() / 2));
                    // The angle is stored on the sticker so that applyRotations can reapply it
                    // later.
                    this.mCurrentSticker.setCurrentRotate(rotation2);
                    this.mCurrentSticker.setRotation(rotation2);
                }
            }
        }
    }

    private RoundFrameLayout findStickerAt(final float x, final float y) {
        int n = getChildCount();
        // Walks from the last child to the first, because later children are drawn on top.
        for (int i = n - 1; i >= 0; i--) {
            // The cast throws ClassCastException if any child is not a RoundFrameLayout.
            RoundFrameLayout child = (RoundFrameLayout) getChildAt(i);
            if (child != null && child.containsPoint(x, y)) {
                return child;
            }
        }
        return null;
    }

    private static float spacing(MotionEvent event) {
        // With fewer than two pointers this returns 0, which is below the 10 px threshold, so the
        // zoom step is skipped.
        if (event == null || event.getPointerCount() < 2) {
            return 0.0f;
        }
        return distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        double tx = (double) (x1 - x2);
        double ty = (double) (y1 - y2);
        return (float) Math.sqrt((tx * tx) + (ty * ty));
    }

    private static float rotationOf(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return 0.0f;
        }
        return angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    private static float angle(float x1, float y1, float x2, float y2) {
        // atan2 gives a result from -180 to 180 degrees for the vector from the second pointer to
        // the first.
        return (float) Math.toDegrees(Math.atan2((double) (y1 - y2), (double) (x1 - x2)));
    }

    private void applyRotations() {
        if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                RoundFrameLayout child = (RoundFrameLayout) getChildAt(i);
                if (child != null) {
                    child.setPivotX((float) (child.getWidth() / 2));
                    child.setPivotY((float) (child.getHeight() / 2));
                    // Pivots are reset first so each sticker rotates about its current center.
                    child.setRotation(child.getCurrentRotate());
                }
            }
        }
    }

    /**
     * The caller's set becomes the live set that drags mutate; the origin copy reflects the set
     * only as it was at this call.
     */
    public void setApplyConstraintSet(ConstraintSet set) {
        this.mConstraintSet = set;
        if (this.mOriginConstraintSet == null) {
            this.mOriginConstraintSet = new ConstraintSet();
        }
        this.mOriginConstraintSet.clone(this.mConstraintSet);
    }

    /**
     * Pins every child at its current on-screen position by turning its x and y into margins on
     * all four sides.
     */
    public final void applyConstraints() {
        if (this.mConstraintSet != null && getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                RoundFrameLayout child = (RoundFrameLayout) getChildAt(i);
                if (child != null) {
                    float x = child.getX();
                    float y = child.getY();

                    float rightMargin = (float) (getWidth() - (child.getWidth() + x));
                    float bottomMargin = (float) (getHeight() - (child.getHeight() + y));

                    this.mConstraintSet.connect(child.getId(), ConstraintSet.START, getId(), ConstraintSet.START, (int) x);
                    this.mConstraintSet.connect(child.getId(), ConstraintSet.END, getId(), ConstraintSet.END, (int) rightMargin);
                    this.mConstraintSet.connect(child.getId(), ConstraintSet.TOP, getId(), ConstraintSet.TOP, (int) y);
                    this.mConstraintSet.connect(child.getId(), ConstraintSet.BOTTOM, getId(), ConstraintSet.BOTTOM, (int) bottomMargin);

                    this.mConstraintSet.applyTo(this);
                }
            }
        }
    }

    public final void reset() {
        if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                RoundFrameLayout child = (RoundFrameLayout) getChildAt(i);
                if (child != null) {
                    child.setCurrentScale(1.0f);
                    // Only the stored values are reset here; each view's rotation changes when
                    // applyRotations next runs, for example from onLayout while mKeepRotation is
                    // true.
                    child.setCurrentRotate(0.0f);
                }
            }
            invalidate();
        }

        if (this.mConstraintSet != null && this.mOriginConstraintSet != null) {
            // Restores the constraints captured by setApplyConstraintSet, which undoes drags and
            // size changes.
            this.mConstraintSet.clone(this.mOriginConstraintSet);
            this.mConstraintSet.applyTo(this);
        }
    }

    public final void resetRotationAnimated() {
        if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                RoundFrameLayout child = (RoundFrameLayout) getChildAt(i);
                if (child != null) {
                    child.setPivotX((float) (child.getWidth() / 2));
                    child.setPivotY((float) (child.getHeight() / 2));
                    // Animates only the view rotation, leaving the stored angle as it was, so the
                    // next applyRotations restores the old angle.
                    child.animate().rotation(0.0f).setDuration(300).start();
                }
            }
        }
    }

    public final void shakeRotation() {
        if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                final RoundFrameLayout child = (RoundFrameLayout) getChildAt(i);
                if (child != null) {
                    child.setPivotX((float) (child.getWidth() / 2));
                    child.setPivotY((float) (child.getHeight() / 2));
                    // Target is the stored angle plus a random offset from -15 to 14, truncated to
                    // int; example: 20 plus 5 gives 25.
                    int targetRotation = (int) ((child.getCurrentRotate() + ((float) (new Random(System.nanoTime()).nextInt(30) - 15))));
                    ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                    animator.setInterpolator(new OvershootInterpolator());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                            // The animation runs from 0 to the target, not from the current angle,
                            // and the overshoot briefly passes the target.
                            float rotation = ((float) targetRotation) * ((Float) valueAnimator.getAnimatedValue()).floatValue();
                            child.setPivotX((float) (child.getWidth() / 2));
                            child.setPivotY((float) (child.getHeight() / 2));
                            child.setCurrentRotate(rotation);
                            child.setRotation(rotation);
                        }
                    });
                    animator.setDuration(300).start();
                }
            }
        }
    }

    public void setDebug(final boolean debug) {
        this.mDebug = debug;
        invalidate();
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // Outlines are drawn after the children so they appear on top.
        super.dispatchDraw(canvas);
        if (this.mDebug && getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                RoundFrameLayout child = (RoundFrameLayout) getChildAt(i);
                if (child != null) {
                    this.mPaint.setColor(Color.GREEN);
                    canvas.drawRect(child.getPositionRect(), this.mPaint);
                    this.mPaint.setColor(Color.YELLOW);
                    canvas.drawPath(child.getRegionPath(), this.mPaint);
                }
            }
        }
    }

    public void setKeepRotation(final boolean keepRotation) {
        this.mKeepRotation = keepRotation;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (this.mKeepRotation) {
            // mKeepRotation defaults to true, so layout passes keep each sticker's stored
            // rotation.
            applyRotations();
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a measured size of 1000 by 800 gives minimums of 200 by 160 and maximums of
        // 1000 by 800.
        this.mMinWidth = (float) (getMeasuredWidth() / 5);
        this.mMinHeight = (float) (getMeasuredHeight() / 5);
        this.mMaxWidth = (float) getMeasuredWidth();
        this.mMaxHeight = (float) getMeasuredHeight();
    }

    public void setChildOrderChangeListener(final ChildOrderChangeListener listener) {
        this.mChildOrderChangeListener = listener;
    }

    public interface ChildOrderChangeListener {
        /**
         * Called on touch down when a sticker is hit, after it is brought to the front.
         */
        void onChildSelected(final View view);
    }
}
