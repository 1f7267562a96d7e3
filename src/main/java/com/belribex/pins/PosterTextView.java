/*
 * Draws a poster's text layers on a canvas. Callers add or replace Poster.PosterTextBean entries
 * and set a scale. onDraw converts the list to PosterTextInfo and hands it to PosterTextRenderer,
 * which does the drawing. The private helpers set up the shared fill and stroke paints from a
 * single bean: typeface from assets, solid or gradient fill, shadow, and stroke color and width.
 * Because the helpers keep changing the same paint objects, values set for one bean stay in place
 * until a later bean overwrites them.
 */
package com.belribex.pins;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.belribex.pins.api.entity.PosterTextInfo;
import com.belribex.pins.entity.Poster;

import java.util.ArrayList;
import java.util.List;

/**
 * 海报文字绘制
 *
 */
public class PosterTextView extends View {

    private TextPaint textPaint;
    private TextPaint strokePaint;
    private Paint fillPaint;
    private Paint borderPaint;

    /**
     * Passed to the renderer on every draw. setScale stores it without invalidating, so the caller
     * has to request the redraw.
     */
    private float scale = 1;
    /**
     * Created lazily by addTextBean, so it stays null until the first add, and getTextBeanList
     * returns null until then.
     */
    private List<Poster.PosterTextBean> textBeans;
    private static final String TAG = "ayh";
    private int left, top, right, bottom;
    private int width, height;

    public PosterTextView(Context context) {
        this(context, null);
    }

    /**
     * The two- and three-argument constructors are private, so code can create this view only
     * through the Context constructor, which passes a null attribute set and style 0.
     */
    private PosterTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private PosterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        fillPaint = new Paint();
        strokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);

        /* 文本框边界画笔 */
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 2));
        borderPaint.setColor(Color.GREEN);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }


    public final void addTextBean(Poster.PosterTextBean textBean) {
        if (textBeans == null) {
            textBeans = new ArrayList<>();
        }
        textBeans.add(textBean);
    }

    public List<Poster.PosterTextBean> getTextBeanList() {
        return textBeans;
    }


    /**
     * Only replaces an existing entry: a negative or out-of-range index or a null bean leaves the
     * list as it is. addTextBean must have run at least once first, because the list is not
     * created here.
     */
    public final void setTextBean(int pos, Poster.PosterTextBean textBean) {
        if (pos < 0 || pos >= textBeans.size() || textBean == null) return;
        textBeans.set(pos, textBean);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (textBeans == null || textBeans.size() <= 0) return;

        // The beans are converted again on every frame; if the conversion returns null, nothing is
        // drawn.
        List<PosterTextInfo> textInfoList = PosterTextRenderer.toPosterTextInfoList(textBeans);

        if (textInfoList != null) {
            PosterTextRenderer.drawPosterTexts(getContext(), canvas, textInfoList, scale);
        }
    }

    //字体
    private void setTypeFace(Poster.PosterTextBean textBean) {

        String file_name = textBean.getFont_name();

        if (file_name != null) {
            AssetManager mgr = getContext().getAssets();
            // The font is read from the assets folder fonts/ under the bean's font name. On
            // failure the stack trace is printed and both paints keep their previous typeface.
            String tfPath = "fonts/" + file_name;
            Typeface tf = null;
            try {
                tf = Typeface.createFromAsset(mgr, tfPath);
                if (tf != null) {
                    textPaint.setTypeface(tf);
                    strokePaint.setTypeface(tf);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //文字填充色
    private void setTextColor(Poster.PosterTextBean textBean) {

        List<String> colors = textBean.getColor();

        if (colors != null && colors.size() > 0) {

            // With two or more colors only the first two are used, and color_style chooses the
            // fill: 2 is a left-to-right gradient across the box at half its height, 1 a
            // top-to-bottom gradient at half its width, 3 a radial gradient, and any other value
            // the first color as a solid fill.
            if (colors.size() >= 2) {

                String color1 = colors.get(0);
                String color2 = colors.get(1);

                // If either of the first two entries is null, the paint stays as it was.
                if (color1 == null || color2 == null)
                    return;

                int style = textBean.getColor_style();

                if (style == 2) {
                    LinearGradient linearGradient = new LinearGradient(left, height / 2, right, height / 2,
                            Color.parseColor(color1), Color.parseColor(color2),
                            Shader.TileMode.CLAMP);
                    textPaint.setShader(linearGradient);
                } else if (style == 1) {

                    LinearGradient linearXGradient = new LinearGradient(width / 2, top, width / 2, bottom,
                            Color.parseColor(color1), Color.parseColor(color2),
                            Shader.TileMode.CLAMP);
                    textPaint.setShader(linearXGradient);
                } else if (style == 3) {
                    int mWidth = width;
                    int mHeight = height;
                    // The radius is half the larger side, using integer division: a 200 by 100 box
                    // gives radius 100, centered at (left + 100, top + 50).
                    float radius = mWidth > mHeight ? mWidth / 2 : mHeight / 2;
                    RadialGradient radialGradient = new RadialGradient(left + mWidth / 2,
                            top + mHeight / 2, radius,
                            Color.parseColor(color1), Color.parseColor(color2),
                            Shader.TileMode.CLAMP);
                    textPaint.setShader(radialGradient);
                } else {
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse, so bad color values end the draw setup with an exception.
                    textPaint.setColor(Color.parseColor(color1));
                }
            } else {
                String color1 = colors.get(0);
                if (color1 != null) {
                    textPaint.setColor(Color.parseColor(color1));
                }
            }

        }
    }

    //设置文字阴影
    private void setTextShadow(Poster.PosterTextBean textBean) {

        if (textBean.getShadow_enabled() == 1) {
            String shadow_color = textBean.getShadow_color();

            if (shadow_color != null) {
                // Opacity is a fraction scaled to 0–255 and truncated, so 0.5 gives 127. Only the
                // RGB channels of shadow_color are kept, and its own alpha is replaced. When the
                // shadow is disabled or has no color, the paint keeps whatever shadow layer it
                // already had.
                int alpha = (int) (textBean.getShadow_opacity() * 255);
                int orgColor = Color.parseColor(shadow_color);
                //根据透明度alpha和颜色orgColor 修改阴影颜色
                int shadowColor = Color.argb(alpha,Color.red(orgColor),
                        Color.green(orgColor),
                        Color.blue(orgColor));

                float radius = textBean.getShadow_radius();
                float dx = textBean.getShadow_dx();
                float dy = textBean.getShadow_dy();

                textPaint.setShadowLayer(radius, dx, dy, shadowColor);
            }
        }
    }

    private void setStrokePaint(Poster.PosterTextBean textBean) {

        // The color is reset to transparent first, so a bean without a stroke color draws no
        // visible outline even if an earlier bean set one. The stroke width is not reset in that
        // case.
        strokePaint.setColor(Color.TRANSPARENT);

        String strokeColor = textBean.getStroke_color();

        if (strokeColor ==null || TextUtils.isEmpty(strokeColor)) {
            return;
        } else {
            strokePaint.setColor(Color.parseColor(strokeColor));
        }

        float stroke_width = textBean.getStroke_size();
        strokePaint.setStrokeWidth(stroke_width);

        float textSize = strokePaint.getTextSize();
        strokePaint.setTextSize(textSize);
    }
}
