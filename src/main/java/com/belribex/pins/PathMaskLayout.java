/*
 * Lets child views show only inside an arbitrary path. The path given to setPath is stretched to
 * the view size on every measure and layout pass. Drawing renders the children into an offscreen
 * layer, erases everything outside the path and restores the layer. It then strokes the path
 * outline, in a resource color when the border is on and in transparent otherwise, and adds red
 * and yellow outlines in debug mode.
 */
package com.belribex.pins;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import com.cameras.pintucam.R;

public final class PathMaskLayout extends FrameLayout
{

    private int viewWidth  = 1;
    private int viewHeight = 1;
    private Context context;
    private Path   workPath;
    private Path   maskPath;
    private RectF  tmpBounds;
    private Matrix matrix;
    private Paint  clearPaint;
    private Paint  layerPaint;
    private RectF  layerBounds;
    private Paint  borderPaint;

    private boolean needDrawBorder = false;

    private boolean debug = false;

    public PathMaskLayout(Context context)
    {
        super(context, null, 0);
        this.context = context;
        initPaints();
    }

    private void initPaints()
    {
        this.workPath = new Path();
        this.maskPath = new Path();
        this.tmpBounds = new RectF();
        this.matrix = new Matrix();
        this.clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.clearPaint.setColor(Color.WHITE);
        this.clearPaint.setStyle(Paint.Style.FILL);
        // DST_OUT removes existing pixels wherever this paint draws, so the fill works as an
        // eraser rather than adding white.
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        this.layerPaint = new Paint();
        this.layerPaint.setXfermode(null);
        this.layerBounds = new RectF();
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 4.0F));
    }

    /**
     * @param path 由任意 Path 构成的遮罩
     * PS : 遮罩会自动拉伸至充满控件
     */
    public final void setPath(Path path)
    {
        // The path is copied and only stretched on the next onMeasure or onLayout, so a path set
        // after layout keeps its own coordinates until a layout pass runs.
        this.maskPath.reset();
        this.maskPath.addPath(path);
    }

    public void setNeedDrawBorder(boolean drawBorder)
    {
        needDrawBorder = drawBorder;
    }

    /**
     * @param debug enable debug mode
     */
    public final void setDebug(boolean debug)
    {
        this.debug = debug;
    }

    private void updateLayerBounds()
    {
        this.layerBounds.set(0, 0, viewWidth, viewHeight);
    }

    private void fitMaskToView()
    {

        if (this.maskPath.isEmpty())
        {
            return;
        }

        this.maskPath.computeBounds(this.tmpBounds, true);
        float width = tmpBounds.width();
        float height = tmpBounds.height();
        // Example with path bounds from 0,0 to 50,100 in a 200 by 200 view: scaleX is 4, scaleY is
        // 2, and the path ends up filling 0,0 to 200,200.
        float scaleX = viewWidth / width;
        float scaleY = viewHeight / height;
        float dx = -this.tmpBounds.left;
        float dy = -this.tmpBounds.top;
        this.matrix.reset();
        this.matrix.postScale(scaleX, scaleY);
        this.matrix.postTranslate(dx, dy);
        this.maskPath.transform(this.matrix);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the spec sizes, not the measured size, and onLayout refits with these same values.
        viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        updateLayerBounds();
        fitMaskToView();
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom)
    {

        super.onLayout(changed, left, top, right, bottom);
        updateLayerBounds();
        fitMaskToView();
    }

    @Override
    protected final void dispatchDraw(Canvas canvas)
    {

        if (maskPath.isEmpty())
        {
            super.dispatchDraw(canvas);
        }
        else
        {
            // The offscreen layer confines the DST_OUT erase to the children drawn here, leaving
            // whatever lies behind this view untouched.
            int saveCount = canvas.saveLayer(this.layerBounds, this.layerPaint, Canvas.ALL_SAVE_FLAG);
            super.dispatchDraw(canvas);
            this.workPath.reset();
            // Even-odd filling of the view rectangle plus the mask covers the area inside the view
            // but outside the mask, which is what clearPaint then erases.
            this.workPath.setFillType(Path.FillType.EVEN_ODD);
            this.workPath.addRect(0.0F, 0.0F, viewWidth, viewHeight, Path.Direction.CW);
            this.workPath.addPath(this.maskPath);
            canvas.drawPath(this.workPath, this.clearPaint);
            canvas.restoreToCount(saveCount);
        }

        if (needDrawBorder)
        {
            borderPaint.setColor(context.getResources().getColor(R.color.co));
        }
        else
        {
            borderPaint.setColor(Color.TRANSPARENT);
        }

        // Stroked after the layer is restored, so the 4 dp border is not erased.
        canvas.drawPath(maskPath, borderPaint);

        if (debug)
        {
            borderPaint.setColor(Color.RED);
            canvas.drawPath(maskPath, borderPaint);

            borderPaint.setColor(Color.YELLOW);
            canvas.drawRect(layerBounds, borderPaint);
        }
    }
}
