/*
 * Draws its children in three layers inside dispatchDraw: an optional filled rounded rectangle
 * with a shadow that shows as a border, then the children clipped to the area inside the border,
 * then their corners erased to the corner radius. The border, shadow and corner setters invalidate
 * so the next draw uses them; scale, rotation and origin sizes are stored for the sticker layout
 * and do not redraw. getRegionPath and containsPoint use the view's transform matrix, so hit tests
 * follow rotation and scaling.
 */
package com.belribex.pins.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that clips its children to rounded corners. As a sticker of ConstraintStickerLayout it
 * also keeps its own scale and rotation, its size before scaling (origin width and height,
 * without the border), and draws a border of borderWidth around the photo with a shadow in the
 * outer shadowRadius of it.
 */
public class RoundFrameLayout extends FrameLayout {
    private float roundCornerRadius;
    /**
     * Eight values, an x and y radius per corner, the layout Path.addRoundRect takes.
     */
    private final float[] roundCorners = new float[8];
    private float borderWidth;
    private int borderColor;
    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;
    private int shadowColor;
    private float currentScale = 1.0f;
    private float currentRotate;
    private float originWidth;
    private float originHeight;
    private boolean debug;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint debugPaint = new Paint();
    private final Path clipPath = new Path();
    private final RectF contentRect = new RectF();
    private final RectF borderRect = new RectF();
    private final RectF positionRect = new RectF();
    private final Path regionPath = new Path();

    public RoundFrameLayout(Context context) {
        this(context, null);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.FILL);
        clipPaint.setStyle(Paint.Style.FILL);
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        debugPaint.setStyle(Paint.Style.STROKE);
        debugPaint.setColor(Color.RED);
    }

    public void setRoundCornerRadius(float radius) {
        this.roundCornerRadius = radius;
        invalidate();
    }

    public float[] getRoundCorners() {
        // Refilled on each call from roundCornerRadius, and the same array is returned every time,
        // so a kept reference changes on the next call.
        for (int i = 0; i < roundCorners.length; i++) {
            roundCorners[i] = roundCornerRadius;
        }
        return roundCorners;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
        invalidate();
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public float getShadowDy() {
        return shadowDy;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        invalidate();
    }

    public float getCurrentScale() {
        return currentScale;
    }

    /**
     * Only stores the value; it neither applies setScaleX nor redraws.
     */
    public void setCurrentScale(float currentScale) {
        this.currentScale = currentScale;
    }

    public float getCurrentRotate() {
        return currentRotate;
    }

    public void setCurrentRotate(float currentRotate) {
        this.currentRotate = currentRotate;
    }

    public float getOriginWidth() {
        return originWidth;
    }

    public void setOriginWidth(float originWidth) {
        this.originWidth = originWidth;
    }

    public float getOriginHeight() {
        return originHeight;
    }

    public void setOriginHeight(float originHeight) {
        this.originHeight = originHeight;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
        invalidate();
    }

    /** The frame's bounds in its parent, before rotation. */
    public RectF getPositionRect() {
        // getX includes translationX, while getWidth is the unscaled size, so the rectangle
        // ignores scale and rotation; the same RectF is reused for each call.
        positionRect.set(getX(), getY(), getX() + getWidth(), getY() + getHeight());
        return positionRect;
    }

    /** The frame's outline in its parent, rotated and scaled as it is drawn. */
    public Path getRegionPath() {
        regionPath.reset();
        regionPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        regionPath.transform(getMatrix());
        // getMatrix is relative to the view's own left-top, so the offset moves the path into the
        // parent's coordinates.
        regionPath.offset(getLeft(), getTop());
        return regionPath;
    }

    /** Whether the point, in the parent's coordinates, falls on the frame as it is drawn. */
    public boolean containsPoint(float x, float y) {
        Matrix inverse = new Matrix();
        // If the matrix cannot be inverted, as at scale 0, invert leaves inverse as the identity
        // and the test falls back to the untransformed bounds.
        getMatrix().invert(inverse);
        float[] point = new float[] { x - getLeft(), y - getTop() };
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] < getWidth() && point[1] >= 0 && point[1] < getHeight();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // For a 200 x 200 frame with borderWidth 10, children are clipped to 10..190 on each axis.
        contentRect.set(borderWidth, borderWidth, width - borderWidth, height - borderWidth);

        // border around the photo, with the shadow in the outer shadowRadius
        if (borderWidth > 0 && (borderColor != 0 || shadowColor != 0)) {
            // Inset by shadowRadius so the blur stays inside the view's bounds; the rectangle is
            // filled, and the part the children cover is hidden, leaving the border around them.
            borderRect.set(shadowRadius, shadowRadius, width - shadowRadius, height - shadowRadius);
            borderPaint.setColor(borderColor);
            if (shadowRadius > 0 && shadowColor != 0) {
                borderPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            } else {
                borderPaint.clearShadowLayer();
            }
            canvas.drawRoundRect(borderRect, roundCornerRadius, roundCornerRadius, borderPaint);
        }

        if (roundCornerRadius > 0) {
            // An offscreen layer is needed so DST_OUT erases only the children's pixels in the
            // corners; drawn straight onto the canvas it would also punch through the border and
            // whatever lies beneath.
            int count = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
            canvas.clipRect(contentRect);
            super.dispatchDraw(canvas);
            clipPath.reset();
            // EVEN_ODD with a rectangle and a rounded rectangle of the same bounds fills just the
            // four corner pieces outside the rounding.
            clipPath.setFillType(Path.FillType.EVEN_ODD);
            clipPath.addRect(contentRect, Path.Direction.CW);
            clipPath.addRoundRect(contentRect, getRoundCorners(), Path.Direction.CW);
            canvas.drawPath(clipPath, clipPaint);
            canvas.restoreToCount(count);
        } else {
            // Without rounding only the rectangular clip is needed, so no layer is allocated.
            int count = canvas.save();
            canvas.clipRect(contentRect);
            super.dispatchDraw(canvas);
            canvas.restoreToCount(count);
        }

        if (debug) {
            canvas.drawRect(contentRect, debugPaint);
        }
    }
}
