/*
 * Draws a two-option pill switch and tracks which half, left or right, is selected. The
 * constructor reads the labels, colours and text size from styled attributes, and initPaints turns
 * them into three paints. onDraw paints a rounded background, then a rounded slider over the
 * selected half, then both labels, each coloured to contrast with what lies behind it.
 * onTouchEvent records the half where a press starts and the half where it ends, and switches only
 * when both are the same half. It then reports the new side through SwitchCallBack.
 */
package com.belribex.pins.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.cameras.pintucam.R;
import com.belribex.pins.DensityUtil;
import com.belribex.pins.StyleableIds;

public class SwitchButton extends View{
    /**
     * Set by onMeasure and again by onSizeChanged; every drawing coordinate and the touch hit test
     * read these two values.
     */
    private int viewWidth, viewHeight;
    private Paint textPaint, backgroundPaint, sliderPaint;

    private String leftText, rightText;
    private int darkTextColor=Color.parseColor("#4b4e5e");
    private int lightTextColor=Color.parseColor("#ffffff");
    private int startColor,endColor;
    private int backgroundColor;
    private float textSize;

    /**
     * True while the slider covers the left half; the view starts on the left.
     */
    private boolean isLeft=true;

    private int offsetX=0,offsetY=0;

    /**
     * Redraws only when the value actually changes, and never calls the callback, so the listener
     * is not told about changes made from code.
     */
    public void setIsLeft(boolean isLeft) {
        if(this.isLeft!=isLeft){
            this.isLeft = isLeft;
            invalidate();
        }
    }

    /**
     * Touch tracking: 1 means the left half, 0 the right half, -1 no touch yet; both are reset to
     * -1 after every ACTION_UP.
     */
    int downState=-1,upState=-1;
    public void setSwitchCallBack(SwitchCallBack switchCallBack) {
        this.callback = switchCallBack;
    }

    /**
     * canSwitch is asked on each press and can veto it; onSwitched receives the side chosen by a
     * completed tap.
     */
    public interface SwitchCallBack{
        void onSwitched(boolean isLeft);
        boolean canSwitch();
    }
    private SwitchCallBack callback;
    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute indices: 0 left label, 1 right label, 2 text size, 3 end colour, 4 start
        // colour, 5 background colour; missing labels fall back to string resources.
        TypedArray a= context.obtainStyledAttributes(attrs, StyleableIds.Styleable.SwitchButton);
        leftText=a.getString(0);
        if(leftText==null)
            leftText=context.getString(R.string.bb);
        rightText=a.getString(1);
        if(rightText==null)
            rightText=context.getString(R.string.ba);

        startColor=a.getColor(4,Color.parseColor("#4a89ff"));
        endColor=a.getColor(3,Color.parseColor("#4a89ff"));
        backgroundColor=a.getColor(5,Color.parseColor("#f1f1f1"));

        // Read as a plain float in sp, not as a dimension; the default is 10.
        textSize =a.getFloat(2,10);
        initPaints();
    }

    private void initPaints(){

        textPaint=new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Converted once here and cut to an int, e.g. 10 sp at a scale of 2.0 gives 20 px; later
        // changes to textSize do not reach the paint.
        int textSize=spToPx(this.textSize);
        textPaint.setTextSize(textSize);

        sliderPaint=new Paint();
        sliderPaint.setAntiAlias(true);
        sliderPaint.setStyle(Paint.Style.FILL);
        sliderPaint.setColor(startColor);

        backgroundPaint=new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundColor);
    }

    /**
     * Uses the sp unit, so the user's font scale is applied as well as the screen density; the
     * fraction is dropped.
     */
    private int spToPx(float sp) {

        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, sp,
                getResources().getDisplayMetrics());
    }

    /**
     * Only an EXACTLY spec sets a size; wrap_content or an unspecified spec leaves that side at 0,
     * so the layout has to give a fixed size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthValue = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightValue = MeasureSpec.getSize(heightMeasureSpec);

        int width = 0;
        int height = 0;
        final int EXACTLY = MeasureSpec.EXACTLY;
        //宽度
        if (widthSpecMode == EXACTLY) {
            width = widthValue;
        }

        //高度
        if (heightSpecMode == EXACTLY) {
            height = heightValue;
        }
        viewWidth=width;
        viewHeight=height;
        setMeasuredDimension(width,height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth=w;
        viewHeight=h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rect=new RectF(0,0,viewWidth,viewHeight);
        // A corner radius of half the height makes the ends fully round.
        canvas.drawRoundRect(rect,viewHeight /2,viewHeight /2,backgroundPaint);

        // Insets of the slider from the background edge: 4.5 dp across and 4 dp down.
        int slliderPadding=DensityUtil.dpToPx(getContext(),4.5f);
        int slliderVPadding=DensityUtil.dpToPx(getContext(),4f);
        if(isLeft){
            // The left slider runs from the horizontal inset to the middle of the view, and is
            // inset 4 dp at top and bottom.
            RectF rectF=new RectF(offsetX+slliderPadding,offsetY+slliderVPadding,viewWidth/2,viewHeight-slliderVPadding);
            if(startColor!=endColor){
                // A shader is set only when the two colours differ; otherwise the paint keeps its
                // solid start colour.
                LinearGradient linearGradient=new LinearGradient(0,0,viewWidth/2-offsetX+slliderPadding,0,startColor,endColor, Shader.TileMode.REPEAT);
                sliderPaint.setShader(linearGradient);
            }
            // Radius is half the slider height, e.g. a 40 px view with 4 px insets gives a 32 px
            // slider and a 16 px radius.
            canvas.drawRoundRect(rectF,(viewHeight-2*slliderVPadding)/2,(viewHeight-2*slliderVPadding)/2,sliderPaint);
        }else{
            // The right slider mirrors the left one, running from the middle to the width less the
            // inset.
            RectF rectF=new RectF(viewWidth/2,offsetY+slliderVPadding,viewWidth-slliderPadding,viewHeight-slliderVPadding);
            if(startColor!=endColor){
                LinearGradient linearGradient=new LinearGradient(viewWidth/2,0,viewWidth+slliderPadding,0,startColor,endColor, Shader.TileMode.REPEAT);
                sliderPaint.setShader(linearGradient);
            }
            canvas.drawRoundRect(rectF,(viewHeight-2*slliderVPadding)/2,(viewHeight-2*slliderVPadding)/2,sliderPaint);
        }
        Rect leftRect=new Rect();
        textPaint.getTextBounds(leftText,0,leftText.length(),leftRect);
        Rect rightRect=new Rect();
        textPaint.getTextBounds(rightText,0,rightText.length(),rightRect);
        // The selected label is drawn light because it sits on the slider; the other label is
        // drawn dark on the background.
        if(isLeft)
            textPaint.setColor(lightTextColor);
        else
            textPaint.setColor(darkTextColor);
        // Each label is centred in half the inner width; e.g. width 200 and inset 5 give an area
        // of 95, so the left label is centred at x = 52.
        int txtAreaWidth=(viewWidth-2*slliderPadding)/2;
        // The baseline is set half the text height below the middle, then raised by 1 dp, to
        // centre the text vertically.
        canvas.drawText(leftText,slliderPadding+txtAreaWidth/2,viewHeight/2+leftRect.height()/2-DensityUtil.dpToPx(getContext(),1),textPaint);
        if(isLeft)
            textPaint.setColor(darkTextColor);
        else
            textPaint.setColor(lightTextColor);
        // The right label is centred at the middle plus half an area, then moved 1.5 dp further
        // right.
        canvas.drawText(rightText,viewWidth/2+txtAreaWidth/2+DensityUtil.dpToPx(getContext(),1.5f),viewHeight/2+rightRect.height()/2-DensityUtil.dpToPx(getContext(),1),textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Returning false on the press means the view gets no further events of that
                // gesture, so a vetoed press cannot switch the view on release.
                if(callback!=null&&!callback.canSwitch())
                    return false;
                // A touch exactly at the middle counts as the right half.
                if(event.getX()<viewWidth/2){
                    downState=1;
                }else {
                    downState=0;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if(event.getX()<viewWidth/2){
                    upState=1;
                }else {
                    upState=0;
                }
                // Only a press and release on the same half switch the view; a drag across the
                // middle just resets the state. onSwitched fires even when the view already shows
                // that side.
                if(downState==1&&upState==1){
                    toggleFromLeft();
                    if(callback!=null)
                        callback.onSwitched(true);
                }else if(downState==0&&upState==0){
                    toggleFromRight();
                    if(callback!=null)
                        callback.onSwitched(false);
                }
                downState=-1;
                upState=-1;
                invalidate();
                break;
        }

        return true;
    }

    /**
     * Sets the state directly, unlike setIsLeft, so it redraws even when nothing changed.
     */
    private void toggleFromRight() {
        isLeft = false;
        invalidate();
    }

    private void toggleFromLeft() {
        isLeft = true;
        invalidate();
    }
}
