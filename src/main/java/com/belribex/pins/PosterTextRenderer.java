/*
 * Copies poster text beans into PosterTextInfo or HdTextInfo lists and draws PosterTextInfo texts
 * onto a Canvas. For each text, drawPosterTexts rebuilds the paints, scales the box and font,
 * applies colour, typeface and shadow, and fills the background. It then sets the stroke, wraps
 * and shrinks the text to fit the box, and draws it one character at a time. The box and paints
 * live in static fields shared by all these steps, so the steps depend on their order and
 * concurrent calls would overwrite each other's state.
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

import com.belribex.entity.HdTextInfo;
import com.belribex.pins.api.entity.PosterTextInfo;
import com.belribex.pins.entity.Poster;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PosterTextRenderer {
    private static final String TAG = "axq";

    /**
     * Box of the text being drawn, in canvas pixels after scaling; computeBounds sets it, and the
     * gradient, fitting and drawing steps read it.
     */
    private static int left;
    private static int top;
    private static int right;
    private static int bottom;
    private static int width;
    private static int height;

    /**
     * textPaint fills the glyphs, strokePaint outlines them and shadowPaint carries the shadow
     * layer; all three get the same size and typeface so the three passes line up.
     */
    private static TextPaint textPaint;
    private static TextPaint strokePaint;
    private static TextPaint shadowPaint;
    private static Paint bgPaint;

    private static Paint borderPaint;

    /**
     * Returns null, not an empty list, when the input is null or empty, and skips null beans. When
     * a bean has no points, setPoints is never called, which leaves the copy unable to pass
     * computeBounds.
     */
    public static List<PosterTextInfo> toPosterTextInfoList(List<Poster.PosterTextBean> beans) {
        if (beans != null && beans.size() > 0) {
            List<PosterTextInfo> posterTextInfoList = new ArrayList<>();
            for (Poster.PosterTextBean posterTextBean : beans) {
                if (posterTextBean == null) {
                    continue;
                }
                PosterTextInfo posterTextInfo = new PosterTextInfo();

                posterTextInfo.setBackground_color(posterTextBean.getBackground_color());
                posterTextInfo.setBackground_color_style(posterTextBean.getBackground_color_style());
                posterTextInfo.setText_type(posterTextBean.getText_type());
                posterTextInfo.setFont_name(posterTextBean.getFont_name());
                posterTextInfo.setFont_size(posterTextBean.getFont_size());
                posterTextInfo.setMax_font_size(posterTextBean.getMax_font_size());
                posterTextInfo.setMin_font_size(posterTextBean.getMin_font_size());
                posterTextInfo.setStroke_color(posterTextBean.getStroke_color());
                posterTextInfo.setStroke_size(posterTextBean.getStroke_size());
                posterTextInfo.setColor(posterTextBean.getColor());
                posterTextInfo.setColor_style(posterTextBean.getColor_style());
                posterTextInfo.setLine_space(posterTextBean.getLine_space());
                posterTextInfo.setLabel_space(posterTextBean.getLabel_space());
                posterTextInfo.setAlignment(posterTextBean.getAlignment());
                posterTextInfo.setText(posterTextBean.getText());
                posterTextInfo.setMax_length(posterTextBean.getMax_length());

                posterTextInfo.setShadow_enabled(posterTextBean.getShadow_enabled());
                posterTextInfo.setShadow_radius(posterTextBean.getShadow_radius());
                posterTextInfo.setShadow_color(posterTextBean.getShadow_color());
                posterTextInfo.setShadow_opacity(posterTextBean.getShadow_opacity());
                posterTextInfo.setShadow_dx(posterTextBean.getShadow_dx());
                posterTextInfo.setShadow_dy(posterTextBean.getShadow_dy());

                // Null points are dropped, so the copied list can be shorter than the source and
                // the first two kept entries become the box corners.
                List<Poster.PosterTextBean.PointsBean> pointsList = posterTextBean.getPoints();
                if (pointsList != null && pointsList.size() > 0) {
                    List<PosterTextInfo.PointsBean> pointsBeanList = new ArrayList<>();
                    for (Poster.PosterTextBean.PointsBean point : pointsList) {
                        if (point != null) {
                            PosterTextInfo.PointsBean pointsBean = new PosterTextInfo.PointsBean();
                            pointsBean.setX(point.getX());

                            pointsBean.setY(point.getY());
                            pointsBeanList.add(pointsBean);
                        }
                    }

                    posterTextInfo.setPoints(pointsBeanList);
                }
                posterTextInfoList.add(posterTextInfo);
            }
            return posterTextInfoList;
        } else {
            return null;
        }
    }

    /**
     * Same field-by-field copy as toPosterTextInfoList, but into HdTextInfo and its PointsBean
     * type.
     */
    public static List<HdTextInfo> toHdTextInfoList(List<Poster.PosterTextBean> beans) {
        if (beans != null && beans.size() > 0) {
            List<HdTextInfo> posterTextInfoList = new ArrayList<>();
            for (Poster.PosterTextBean posterTextBean : beans) {
                if (posterTextBean == null) {
                    continue;
                }
                HdTextInfo posterTextInfo = new HdTextInfo();

                posterTextInfo.setBackground_color(posterTextBean.getBackground_color());
                posterTextInfo.setBackground_color_style(posterTextBean.getBackground_color_style());
                posterTextInfo.setText_type(posterTextBean.getText_type());
                posterTextInfo.setFont_name(posterTextBean.getFont_name());
                posterTextInfo.setFont_size(posterTextBean.getFont_size());
                posterTextInfo.setMax_font_size(posterTextBean.getMax_font_size());
                posterTextInfo.setMin_font_size(posterTextBean.getMin_font_size());
                posterTextInfo.setStroke_color(posterTextBean.getStroke_color());
                posterTextInfo.setStroke_size(posterTextBean.getStroke_size());
                posterTextInfo.setColor(posterTextBean.getColor());
                posterTextInfo.setColor_style(posterTextBean.getColor_style());
                posterTextInfo.setLine_space(posterTextBean.getLine_space());
                posterTextInfo.setLabel_space(posterTextBean.getLabel_space());
                posterTextInfo.setAlignment(posterTextBean.getAlignment());
                posterTextInfo.setText(posterTextBean.getText());
                posterTextInfo.setMax_length(posterTextBean.getMax_length());

                posterTextInfo.setShadow_enabled(posterTextBean.getShadow_enabled());
                posterTextInfo.setShadow_radius(posterTextBean.getShadow_radius());
                posterTextInfo.setShadow_color(posterTextBean.getShadow_color());
                posterTextInfo.setShadow_opacity(posterTextBean.getShadow_opacity());
                posterTextInfo.setShadow_dx(posterTextBean.getShadow_dx());
                posterTextInfo.setShadow_dy(posterTextBean.getShadow_dy());

                List<Poster.PosterTextBean.PointsBean> pointsList = posterTextBean.getPoints();
                if (pointsList != null && pointsList.size() > 0) {
                    List<HdTextInfo.PointsBean> pointsBeanList = new ArrayList<>();
                    for (Poster.PosterTextBean.PointsBean point : pointsList) {
                        if (point != null) {
                            HdTextInfo.PointsBean pointsBean = new HdTextInfo.PointsBean();
                            pointsBean.setX(point.getX());

                            pointsBean.setY(point.getY());
                            pointsBeanList.add(pointsBean);
                        }
                    }

                    posterTextInfo.setPoints(pointsBeanList);
                }
                posterTextInfoList.add(posterTextInfo);
            }
            return posterTextInfoList;
        } else {
            return null;
        }
    }

    /**
     * scale maps poster coordinates, font sizes, and line and letter spacing to canvas pixels;
     * stroke size and shadow offsets are used unscaled.
     */
    public static void drawPosterTexts(Context context, Canvas canvas, List<PosterTextInfo> posterTextList, float scale) {
        if (posterTextList != null && posterTextList.size() > 0) {
            for (PosterTextInfo posterTextInfo : posterTextList) {
                if (posterTextInfo == null) {
                    continue;
                }
                // new paints for each text: no gradient, shadow or typeface left from the one before
                initPaints(context);
                // Must precede applyTextColor and drawBackground, because their gradients are
                // placed from the static box.
                computeBounds(posterTextInfo, scale);
                applyFontSize(posterTextInfo, scale);
                applyTextColor(posterTextInfo);
                applyTypeface(posterTextInfo, context);
                // Runs before applyStroke, so the stroke width it adds to the shadow radius is
                // that of the freshly created stroke paint.
                applyShadow(posterTextInfo);

                // The background is painted before any glyph so the text lands on top of it.
                drawBackground(posterTextInfo, canvas);
                applyStroke(posterTextInfo);
                // fitText may lower the text size set by applyFontSize; drawLines then reads the
                // reduced size from textPaint.
                String normalizedText = fitText(posterTextInfo, scale);
                drawLines(posterTextInfo, normalizedText, canvas, scale);
            }
        }
        // Runs after the loop, including when the list is null or empty.
        releasePaints();
    }

    private static void initPaints(Context context) {
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        shadowPaint = new TextPaint();
        shadowPaint.setColor(Color.WHITE);
        bgPaint = new Paint();
        strokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtil.dpToPx(context, 2.0f));
        borderPaint.setColor(Color.GREEN);
    }

    private static void releasePaints() {
        textPaint = null;
        shadowPaint = null;
        bgPaint = null;
        strokePaint = null;
    }

    /**
     * Counts regex matches; every caller passes a single space, so the result is the number of
     * spaces in the line.
     */
    private static int countMatches(String input, String regex) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    // Wraps lines wider than the box and shrinks the font down to the minimum size until
    // the text fits the box height; if it still does not fit, trailing lines are dropped.
    private static String fitText(PosterTextInfo info, float scale) {
        String textOnVertical;
        while (true) {
            // Each pass starts again from the stored text, so line breaks inserted at a larger
            // font size are discarded before wrapping at the smaller one.
            String originalText = info.getText();

            textOnVertical = resolveDateText(info.getText_type(), originalText);

            String[] txts = textOnVertical.split("\\n");
            float fontsize = textPaint.getTextSize();
            float minSize = info.getMin_font_size() * scale;
            float offsetY = info.getLine_space() * scale;
            float label_space = info.getLabel_space() * scale;
            int index = 0;
            for (String t : txts) {

                String tt = t.replace("\n", "");
                int length = countMatches(tt, " ");
                // Letter spacing is counted once per gap between non-space characters; for "ab c"
                // that is 4 - 1 - 1 = 2 gaps, so 2 * label_space is added to the measured width.
                float measureExsits = (tt.length() - 1 - length) * label_space;

                float tw = textPaint.measureText(t) + measureExsits;
                String temp = t;

                int countIf = 0;
                // Splits an over-wide line by inserting a newline into textOnVertical after the
                // longest prefix that fits, then measures the remainder the same way.
                while (tw > width) {
                    int num = countOverflowChars(temp, label_space);
                    if (num > 0) {
                        // For a 10-character line whose first 7 characters fit, countOverflowChars
                        // returns 4 and arg = 10 - 4 + 1 = 7, so the break goes after character 7.
                        int arg = t.length() - num + 1;
                        StringBuilder sb = new StringBuilder(textOnVertical);
                        // index is where this line starts in textOnVertical, and countIf shifts
                        // the position past the newlines already inserted into the same line.
                        sb.insert(index + arg + countIf, "\n");
                        String tempNext = sb.toString();

                        textOnVertical = tempNext;
                        temp = t.substring(arg, t.length());
                        countIf++;

                        int length1 = countMatches(temp, " ");
                        float measureExsits1 = (temp.length() - 1 - length1) * label_space;
                        tw = textPaint.measureText(temp) + measureExsits1;
                    }
                }

                // Moves index past this line, its own newline and any breaks inserted into it, so
                // it points at the start of the next source line.
                index += t.length() + 1 + countIf;
            }

            int nextLines = textOnVertical.split("\\n").length;
            // For 3 lines at font 40 with line space 10 this gives 3 * 40 + 2 * 10 = 140 pixels,
            // compared against the box height.
            float textHeight = nextLines * fontsize + (nextLines - 1) * offsetY;

            if (textHeight > height) {
                // Shrinking happens only when a positive minimum is set; the size drops 1 pixel on
                // all three paints and the whole wrap pass repeats.
                if (minSize > 0F && fontsize > minSize) {
                    float size = fontsize - 1F;

                    textPaint.setTextSize(size);
                    strokePaint.setTextSize(size);
                    shadowPaint.setTextSize(size);
                    continue;
                }


                // At the minimum size, or with no minimum, lines are dropped from the end until
                // the rest fits; a single remaining line is kept even if it is taller than the
                // box.
                int pos = -1;
                while ((pos = textOnVertical.lastIndexOf("\n")) >= 0) {
                    if (pos >= 0 && pos < textOnVertical.length()) {// NOSONAR
                        textOnVertical = textOnVertical.substring(0, pos);
                        int nl = textOnVertical.split("\\n").length;

                        textHeight = nl * fontsize + (nl - 1) * offsetY;
                        if (textHeight <= height) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            break;
        }

        return textOnVertical;
    }

    // Returns how many trailing characters have to be cut off for the line to fit the box width.
    private static int countOverflowChars(String str, float spaceBetweenWords) {
        String replaced = str.replace("\n", "");
        int number = 0;
        int length = replaced.length();
        int count = countMatches(replaced, " ");
        float measureExsits = ((length) - 1 - count) * spaceBetweenWords;

        float width = textPaint.measureText(str) + measureExsits;
        // number is raised after each measurement, so when the loop stops it is one more than the
        // characters removed from the prefix that fit; fitText adds the 1 back.
        while (length - number > 0 && width > PosterTextRenderer.width) {
            String tmpStr = str.substring(0, length - number);

            number++;

            int length1 = countMatches(tmpStr, " ");
            float measureExsits1 = (tmpStr.length() - 1 - length1) * spaceBetweenWords;

            width = textPaint.measureText(tmpStr) + measureExsits1;
        }
        return number;
    }

    private static void drawLines(PosterTextInfo posterTextInfo, String text, Canvas canvas, float scale) {
        // The first baseline sits one font size below the box top; drawLine adds the line space
        // again, so with top 100, font 40 and space 10 the baselines fall at 150, 200 and 250.
        float offsetY = 0F;

        float fontsize = textPaint.getTextSize();

        offsetY += fontsize;

        float space = posterTextInfo.getLine_space() * scale;

        String[] txts = text.split("\\n");
        for (String t : txts) {
            drawLine(posterTextInfo, t, offsetY, space, canvas, scale);
            // Each later line moves down by the current text size plus the line space.
            offsetY += textPaint.getTextSize() + space;
        }
    }

    private static void drawLine(PosterTextInfo posterTextInfo, String t, float offsetY, float offsetY_space, Canvas canvas, float scale) {
        float offsetX = 0F;
        int size = t.length();
        float label_space = posterTextInfo.getLabel_space() * scale;
        // The same gap count as in fitText, used here to find the line's full width for alignment.
        float measureExsits = (size - 1 - countMatches(t, " ")) * label_space;
        String alignment = posterTextInfo.getAlignment();
        if (alignment != null) {

            // Only "center" and "right" shift the line; "left", any other value and null start it
            // at the box's left edge.
            switch (alignment) {

                case "center":
                    offsetX = (width - (textPaint.measureText(t) + measureExsits)) / 2;
                    break;
                case "right":
                    offsetX = (width - (textPaint.measureText(t) + measureExsits));
                    break;
                default:
                    break;
            }
        }

        // Characters are drawn one at a time so that the letter spacing can be inserted after each
        // non-space character.
        for (int i = 0; i < size; ++i) {
            char ch = t.charAt(i);
            String str = String.valueOf(ch);
            float x = left + offsetX;
            float y = top + offsetY + offsetY_space;

            // Drawn in the order shadow, fill, stroke, so the outline sits above the fill and the
            // shadow below both.
            canvas.drawText(String.valueOf(ch), x, y, shadowPaint);
            canvas.drawText(String.valueOf(ch), x, y, textPaint);
            canvas.drawText(String.valueOf(ch), x, y, strokePaint);
            if (str.equals(" ")) {
                offsetX += textPaint.measureText(str);
            } else {
                offsetX += textPaint.measureText(str);
                offsetX += label_space;
            }
        }
    }

    /**
     * Takes the first point as the top-left corner and the second as the bottom-right. The list
     * needs at least two points, or get throws. For (10,20) and (110,70) at scale 2 this gives
     * left 20, top 40, right 220, bottom 140, width 200 and height 100.
     */
    private static void computeBounds(PosterTextInfo posterTextInfo, float scale) {
        List<PosterTextInfo.PointsBean> points = posterTextInfo.getPoints();
        PosterTextInfo.PointsBean topLeft = points.get(0);
        PosterTextInfo.PointsBean bottomRight = points.get(1);

        left = (int) (topLeft.getX() * scale);
        top = (int) (topLeft.getY() * scale);
        right = (int) (bottomRight.getX() * scale);
        bottom = (int) (bottomRight.getY() * scale);

        width = right - left;
        height = bottom - top;
    }

    private static void applyFontSize(PosterTextInfo posterTextInfo, float scale) {
        float fontSize = posterTextInfo.getFont_size() * scale;
        textPaint.setTextSize(fontSize);
        strokePaint.setTextSize(fontSize);
        shadowPaint.setTextSize(fontSize);
    }

    /**
     * Loads the font from the fonts/ asset folder; if loading throws, the error is printed and the
     * paints keep their default typeface.
     */
    private static void applyTypeface(PosterTextInfo posterTextInfo, Context context) {
        String typefaceName = posterTextInfo.getFont_name();
        if (typefaceName != null) {
            Typeface typeface = null;
            AssetManager mgr = context.getAssets();
            String filePath = "fonts/".concat(typefaceName);
            try {
                typeface = Typeface.createFromAsset(mgr, filePath);
                if (typeface != null) {
                    textPaint.setTypeface(typeface);
                    strokePaint.setTypeface(typeface);
                    shadowPaint.setTypeface(typeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One colour gives a solid fill. With two or more, only the first two are used, and
     * color_style picks the shader: 2 is horizontal, 1 is vertical, 3 is radial, and any other
     * value falls back to the first colour as a solid fill. Color.parseColor throws on an
     * unparsable string, and that exception is not caught here.
     */
    private static void applyTextColor(PosterTextInfo posterTextInfo) {
        List<String> textColors = posterTextInfo.getColor();

        if (textColors != null && textColors.size() > 0) {

            if (textColors.size() < 2) {
                String startColor = textColors.get(0);
                if (startColor != null) {
                    textPaint.setColor(Color.parseColor(startColor));
                }
                return;
            }
            String startColor = textColors.get(0);
            String endColor = textColors.get(1);
            if (startColor != null && endColor != null) {
                int color_style = posterTextInfo.getColor_style();
                if (color_style == 2) {


                    LinearGradient linear = new LinearGradient(left, height / 2, right, height / 2,
                            Color.parseColor(startColor), Color.parseColor(endColor), Shader.TileMode.CLAMP);

                    textPaint.setShader(linear);
                } else if (color_style == 1) {
                    LinearGradient linear = new LinearGradient(width / 2, top, width / 2, bottom,
                            Color.parseColor(startColor), Color.parseColor(endColor), Shader.TileMode.CLAMP);
                    textPaint.setShader(linear);
                } else if (color_style == 3) {
                    // The radius is half of the longer side; for the 200 by 100 box it is 100,
                    // centred at (120, 90).
                    int aVal = width > height ? (width / 2) : (height / 2);
                    RadialGradient radial = new RadialGradient(left + width / 2, top + height / 2,
                            (float) aVal, Color.parseColor(startColor), Color.parseColor(endColor),
                            Shader.TileMode.CLAMP);
                    textPaint.setShader(radial);
                } else {
                    textPaint.setColor(Color.parseColor(startColor));
                }
            }
        }
    }

    private static void applyShadow(PosterTextInfo posterTextInfo) {
        if (posterTextInfo.getShadow_enabled() == 1) {
            String shadowColor = posterTextInfo.getShadow_color();
            if (shadowColor != null) {
                // Opacity is a 0 to 1 fraction mapped to an alpha of 0 to 255; 0.5 gives (int)
                // 127.5 = 127, which replaces the alpha of the parsed colour.
                int at = (int) (posterTextInfo.getShadow_opacity() * 255F);
                int color = Color.parseColor(shadowColor);
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                color = Color.argb(at, r, g, b);
                float shadowRadius = posterTextInfo.getShadow_radius() + strokePaint.getStrokeWidth();
                if (shadowRadius < 0F) {
                    shadowRadius = 0F;
                } else if (shadowRadius > 25.0F) {
                    shadowRadius = 25.0F;
                }

                float shadowDx = posterTextInfo.getShadow_dx();
                float shadowDy = posterTextInfo.getShadow_dy();
                shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, color);
            }
        }
    }

    /**
     * The rectangle is filled only when at least one background colour is given; a null single
     * colour leaves bgPaint with its default colour. The gradient choice follows the same
     * color_style rules as applyTextColor.
     */
    private static void drawBackground(PosterTextInfo posterTextInfo, Canvas canvas) {
        List<String> bgcolors = posterTextInfo.getBackground_color();
        if (bgcolors != null && bgcolors.size() > 0) {
            if (bgcolors.size() < 2) {
                String color = bgcolors.get(0);
                if (color != null) {

                    bgPaint.setColor(Color.parseColor(color));
                }
            } else {
                String startColor = bgcolors.get(0);
                String endColor = bgcolors.get(1);
                if (startColor != null && endColor != null) {
                    int color_style = posterTextInfo.getBackground_color_style();
                    if (color_style == 2) {
                        LinearGradient linear = new LinearGradient(left, height / 2, right, height / 2,
                                Color.parseColor(startColor), Color.parseColor(endColor), Shader.TileMode.CLAMP);
                        bgPaint.setShader(linear);
                    } else if (color_style == 1) {
                        LinearGradient linear = new LinearGradient(width / 2, top, width / 2, bottom,
                                Color.parseColor(startColor), Color.parseColor(endColor), Shader.TileMode.CLAMP);
                        bgPaint.setShader(linear);
                    } else if (color_style == 3) {
                        int aVal = width > height ? width / 2 : height / 2;
                        RadialGradient radial = new RadialGradient(left + width / 2, top + height / 2,
                                (float) aVal, Color.parseColor(startColor), Color.parseColor(endColor),
                                Shader.TileMode.CLAMP);
                        bgPaint.setShader(radial);
                    } else {
                        bgPaint.setColor(Color.parseColor(startColor));
                    }
                }
            }
            canvas.drawRect(left, top, right, bottom, bgPaint);
        }
    }

    private static void applyStroke(PosterTextInfo posterTextInfo) {
        // Transparent unless a non-empty stroke colour is given, so the stroke pass in drawLine
        // draws nothing visible by default.
        strokePaint.setColor(Color.TRANSPARENT);
        String color = posterTextInfo.getStroke_color();
        if (color != null && !TextUtils.isEmpty(color)) {
            strokePaint.setColor(Color.parseColor(color));
            float strokeWidth = posterTextInfo.getStroke_size();
            strokePaint.setStrokeWidth(strokeWidth);
        }
    }

    /**
     * For type 2 the text is used as a SimpleDateFormat pattern and formatted with the current
     * time in English, so "EEE" becomes a short weekday name. An invalid pattern prints the
     * exception and returns the text unchanged.
     */
    private static String resolveDateText(int type, String originalText) {

        if (type == 2) {

            Date date = new Date();
            try {
                SimpleDateFormat dd = new SimpleDateFormat(originalText, Locale.ENGLISH);
                return dd.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return originalText;
    }
}
