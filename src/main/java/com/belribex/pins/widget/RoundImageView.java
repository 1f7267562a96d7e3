/*
 * Draws an ImageView with rounded corners, as a pill or circle, with an optional border and an
 * optional thin outline. When rounding applies, onDraw paints the image into an offscreen layer,
 * erases the corner areas with a DST_OUT fill, and then composites the layer. The border and
 * outline are drawn afterwards, outside that layer. updateRoundCorners turns the radius and the
 * four corner flags into the radii array, and each path built from that array refills it just
 * before use.
 */
package com.belribex.pins.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cameras.pintucam.R;
import com.belribex.pins.ColorCompat;
import com.belribex.pins.DensityUtil;
import com.belribex.pins.StyleableIds;

public class RoundImageView extends ImageView {
    private float borderWidth;
    private Paint clipPaint;
    private Path clipPath;
    private int borderColor;
    private boolean circle = false;
    /**
     * Holds an x and y radius for each corner, ordered top-left, top-right, bottom-right,
     * bottom-left, which is the order Path.addRoundRect expects.
     */
    private float[] roundCorners = new float[8];
    private Paint layerPaint;
    private float roundCornerRadius;
    private Paint strokePaint;
    private Path strokePath;
    private boolean roundTopLeft = true;
    private boolean roundTopRight = true;
    private boolean roundBottomLeft = true;
    private boolean roundBottomRight = true;
    private boolean useSimpleClip = false;
    private boolean drawStroke = false;
    private RectF rect;
    /**
     * Both start at 1 until the first onMeasure, and they hold the spec sizes used for the circle
     * radius and centre.
     */
    private int viewWidth = 1;
    private int viewHeight = 1;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Values are read by their position in the styleable array, not by name, so reordering
        // that array changes which value lands in which field.
        TypedArray attributes = context.obtainStyledAttributes(
                attrs, StyleableIds.Styleable.RoundImageView);
        circle = attributes.getBoolean(1, false);
        roundTopLeft = attributes.getBoolean(5, true);
        roundTopRight = attributes.getBoolean(6, true);
        roundBottomLeft = attributes.getBoolean(2, true);
        roundBottomRight = attributes.getBoolean(3, true);
        roundCornerRadius = attributes.getDimensionPixelSize(4, 0);
        useSimpleClip = attributes.getBoolean(0, false);
        borderWidth = attributes.getDimensionPixelSize(8, 0);
        // The default colour is fully transparent, so a border width set without a colour draws
        // nothing visible.
        borderColor = attributes.getColor(7, 0x00FFFFFF);
        attributes.recycle();

        initPaints();
    }

    private void initPaints() {
        strokePath = new Path();
        rect = new RectF();

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The 2dp width pairs with the 1dp inset in getStrokeRect, so the outline sits just inside
        // the view edge.
        strokePaint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 2.0F));
        strokePaint.setColor(ColorCompat.getColor(getContext(), R.color.bv));

        clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipPaint.setColor(Color.WHITE);
        clipPaint.setStyle(Paint.Style.FILL);
        // Wherever this opaque paint fills, DST_OUT clears the destination pixels completely.
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        layerPaint = new Paint();
        layerPaint.setXfermode(null);
        clipPath = new Path();
    }

    public float getRoundCornerRadius() {
        return roundCornerRadius;
    }

    public void setRoundCornerRadius(float roundCornerRadius) {
        this.roundCornerRadius = roundCornerRadius;
        invalidate();
    }

    private RectF getRect() {
        // Reuses one RectF instead of allocating a new one on each draw; it always spans the
        // current width and height.
        rect.set(0, 0, getWidth(), getHeight());
        return rect;
    }

    private RectF getStrokeRect() {
        // The inset is half the stroke width, so the stroke stays inside the view; at density 2
        // the inset is 2px and a 4px stroke spans 0 to 4px.
        int strokeOffset = DensityUtil.dpToPx(getContext(), 1.0F);
        return new RectF(
                strokeOffset,
                strokeOffset,
                getWidth() - strokeOffset,
                getHeight() - strokeOffset);

    }

    /**
     * Returns the live array, whose contents reflect the last updateRoundCorners call.
     */
    public float[] getRoundCorners() {
        return roundCorners;
    }

    /**
     * Rebuilt before every use, so changes to the radius or corner flags take effect without any
     * extra update call.
     */
    private void updateRoundCorners() {
        if (roundTopLeft) {
            roundCorners[0] = roundCornerRadius;
            roundCorners[1] = roundCornerRadius;
        } else {
            roundCorners[0] = 0;
            roundCorners[1] = 0;
        }
        if (roundTopRight) {
            roundCorners[2] = roundCornerRadius;
            roundCorners[3] = roundCornerRadius;
        } else {
            roundCorners[2] = 0;
            roundCorners[3] = 0;
        }
        if (roundBottomRight) {
            roundCorners[4] = roundCornerRadius;
            roundCorners[5] = roundCornerRadius;
        } else {
            roundCorners[4] = 0;
            roundCorners[5] = 0;
        }
        if (roundBottomLeft) {
            roundCorners[6] = roundCornerRadius;
            roundCorners[7] = roundCornerRadius;
        } else {
            roundCorners[6] = 0;
            roundCorners[7] = 0;
        }
    }

    public void setDrawStroke(boolean drawStroke) {
        this.drawStroke = drawStroke;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stores the spec sizes, not the measured dimensions.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // 圆角或圆形
        if (circle || roundCornerRadius > 0) {

            // Uses half the smaller side, with integer division, so 101x80 gives 40. This
            // overwrites the field, and getRoundCornerRadius then returns it; a non-square view
            // comes out as a pill.
            if (circle) {
                if (viewWidth > viewHeight) {
                    roundCornerRadius = viewHeight / 2;
                } else {
                    roundCornerRadius = viewWidth / 2;
                }
            }
            // Drawing into a layer means DST_OUT erases only the image pixels, not whatever lies
            // behind the view.
            int count = canvas.saveLayer(getRect(), layerPaint, Canvas.ALL_SAVE_FLAG);

            super.onDraw(canvas);

            clipPath.reset();
            // The paint is reset on each frame because the border step below changes its style,
            // colour and xfermode.
            clipPaint.setColor(Color.WHITE);
            clipPaint.setStyle(Paint.Style.FILL);
            clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            if (useSimpleClip) {
                // An inverse fill covers everything outside the rounded rectangle, which is
                // exactly the corner slivers to erase.
                clipPath.setFillType(Path.FillType.INVERSE_WINDING);
                updateRoundCorners();
                clipPath.addRoundRect(getRect(), roundCorners, Path.Direction.CW);

                canvas.drawPath(clipPath, clipPaint);
                canvas.restoreToCount(count);
            } else {
                // Under even-odd filling, the area covered by both the full rect and the rounded
                // rect stays unfilled, so only the corners are erased, the same result as the
                // simple branch.
                clipPath.setFillType(Path.FillType.EVEN_ODD);
                clipPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);

                updateRoundCorners();
                clipPath.addRoundRect(getRect(), roundCorners, Path.Direction.CW);

                canvas.drawPath(clipPath, clipPaint);
                // Restoring composites the erased layer back onto the view canvas.
                canvas.restoreToCount(count);
            }

            // Drawn after the restore, so the border lands on the main canvas and is not erased.
            if (borderWidth > 0) {
                clipPaint.setStyle(Paint.Style.STROKE);
                clipPaint.setStrokeWidth(borderWidth);
                clipPaint.setColor(borderColor);
                clipPaint.setXfermode(null);
                // Pulls the radius in by half the stroke so the stroke's outer edge meets the clip
                // edge; radius 40 and border 4 give 38, and the stroke then spans 36 to 40.
                float radius = roundCornerRadius - borderWidth / 2;
                if (circle) {
                    canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, clipPaint);
                } else {
                    canvas.drawRoundRect(new RectF(borderWidth / 2, borderWidth / 2, getWidth() - borderWidth / 2, getHeight() - borderWidth / 2), radius, radius, clipPaint);
                }
            }
        } else {
            super.onDraw(canvas);
        }

        // Runs whether or not clipping happened; with a radius of 0 the outline is a plain
        // rectangle.
        if (drawStroke) {
            strokePath.reset();
            updateRoundCorners();
            strokePath.addRoundRect(getStrokeRect(), roundCorners, Path.Direction.CW);
            canvas.drawPath(strokePath, strokePaint);
        }
    }


}
