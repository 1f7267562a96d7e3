/*
 * Draws a list of configured text boxes onto a Canvas, scaling coordinates, sizes and spacing by
 * one factor. For each item, drawTexts builds new paints and sets the box bounds from the item's
 * first two points. It then sets size, fill, font and shadow, paints the background rectangle,
 * sets the stroke, wraps the text to the box width and draws it one character at a time. The
 * helpers pass paints and bounds through static fields instead of parameters, so initPaints must
 * run before any apply step and applyBounds before the colour, background and wrapping steps. All
 * paints except the bounds paint are nulled at the end.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HdTextDrawer {
    private static final String TAG = "avd";

    /**
     * Shared by all helpers of the current item. initPaints builds them again for each item, and
     * releasePaints nulls them after the whole list.
     */
    private static  Paint backgroundPaint;
    private static TextPaint shadowPaint;
    private static TextPaint fillPaint;

    private static  TextPaint strokePaint;

    private static Paint boundsPaint;
    /**
     * Box edges in scaled canvas pixels, set by applyBounds. The gradients, the background
     * rectangle, the wrap width and the character positions all read them.
     */
    private static int left, top, right, bottom;
    private static int width, height;

    /**
     * 按配置在画布上绘制文字列表，坐标、字号和间隔按 _Scale 缩放。
     * 每项依次设置边界、字号、颜色、字体、阴影、背景和描边，
     * 再把文字按边界分行后逐行绘制。
     */
    public static void drawTexts(Context context, Canvas canvas,
                                     List<HdTextInfo> _HdTextInfos, float _Scale) {
        // A null or empty list draws nothing, but the paints are still released.
        if (_HdTextInfos != null && _HdTextInfos.size() > 0) {
            for (HdTextInfo hdtextInfo : _HdTextInfos) {
                if (hdtextInfo == null) {
                    continue;
                }
                // 每项用新的画笔，不带上一项的渐变、阴影和字体
                initPaints(context);
                // 设置矩形边界 Bounds
                applyBounds(hdtextInfo, _Scale);
                applyFontSize(hdtextInfo, _Scale);
                applyFillColor(hdtextInfo);
                applyFont(hdtextInfo, context);
                applyShadow(hdtextInfo);
                // The background is painted before any glyph, so the text sits on top of it. It
                // reads left, top, right and bottom, which applyBounds has already set.
                drawBackground(hdtextInfo, canvas);
                applyStroke(hdtextInfo);


                // fitText may lower the text size on all three text paints, and drawLines reads
                // the size fillPaint ends up with.
                String fitText = fitText(hdtextInfo, _Scale);

                drawLines(hdtextInfo, fitText, canvas, _Scale);
            }
        }


        releasePaints();
    }

    private static void initPaints(Context context) {
        fillPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.WHITE);

        shadowPaint = new TextPaint();
        shadowPaint.setColor(Color.WHITE);

        backgroundPaint = new Paint();

        strokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);

        boundsPaint = new Paint();
        boundsPaint.setStyle(Paint.Style.STROKE);
        // The bounds outline is 2 dp wide, converted to pixels.
        boundsPaint.setStrokeWidth(dpToPx(context));
        boundsPaint.setColor(Color.GREEN);
    }

    private static int dpToPx(Context context) {
        float dp = 2f;
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, a density of 3
        // gives 6.5, which becomes 6.
        int px = (int) (density * dp + 0.5f);
        return px;
    }

    private static void releasePaints() {
        fillPaint = null;
        shadowPaint = null;
        backgroundPaint = null;
        strokePaint = null;
    }

    /**
     * patternStr is a regular expression. The callers pass " " to count spaces, because no letter
     * spacing follows a space.
     */
    private static int countMatches(String srcStr, String patternStr) {
        int cnt = 0;
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(srcStr);
        while (matcher.find()) {
            cnt++;
        }
        return cnt;
    }

    /**
     * 根据传入的 HdTextInfo，把文字按 bounds 的宽度分行。
     *
     * 1：按行判断文字宽度，越界时插入换行符
     * 2：判断文字的总高度是否越界
     *      2.1: 如果设置了最小字号且当前字号更大，则字号减 1 后重新分行
     *      2.2: 否则从末尾删除行，直到高度不越界
     */
    private static String fitText(HdTextInfo hdTextInfo, float scale) {
        // 正常执行文字切割，如果高度超出，则缩小字号重新切割文字
        while (true) {
            // 待处理的文本
            String text = hdTextInfo.getText();
            // Each pass starts again from the raw text, so after the size drops by 1 the wrapping
            // is redone from scratch. For text_type 2 the current time is formatted again.
            text = formatText(hdTextInfo.getText_type(), text);

            // 分行后的结果
            String result = text;

            // 行是计算 宽 是否越界
            String[] textRows = text.split("\\n");
            // 目标文字大小
            float font_size = fillPaint.getTextSize();

            // min_size 字号不大于0，不缩小字号
            float min_size = hdTextInfo.getMin_font_size() * scale;
            float line_space = hdTextInfo.getLine_space() * scale;
            float label_space = hdTextInfo.getLabel_space() * scale;

            // 判断宽越界情况，进行换行，换行时需要记录截取长度作为偏移，修正换行符的位置
            int offset = 0;
            for (String srcText : textRows) {
                // Row width is the glyph width plus label_space after every character except the
                // last one and spaces. For example, "ab c" with a spacing of 2 adds 2*(4-1-1)=4.
                String textRow = srcText.replace("\n", "");

                // 当前文字的宽度
                float text_width = fillPaint.measureText(srcText)
                        + label_space * (textRow.length() - 1 - countMatches(textRow, " "));

                // 文字的内容，随着分割点向后移动
                String retText = srcText;
                // Counts the breaks already inserted in this row. Each insertion shifts the later
                // characters of result by one, so the count is added to the next insertion
                // position.
                int brIndex = 0;
                while (text_width > width) {
                    // 计算需要裁剪掉的字符数
                    int crop_cnt = countCroppedChars(retText, label_space);
                    if (crop_cnt > 0) {
                        // 添加 "\n"
                        int br_index = srcText.length() - (crop_cnt-1);
                        StringBuilder sb = new StringBuilder(result);
                        sb.insert(offset + br_index + brIndex, "\n");
                        result = sb.toString();

                        // 裁剪文字
                        retText = srcText.substring(br_index, srcText.length());

                        // 计算剩余文字的宽
                        text_width = fillPaint.measureText(retText)
                                + label_space * (retText.length() - 1 - countMatches(retText, " "));

                        // 记录本行插入的换行符个数
                        brIndex++;
                    }
                }

                // Moves past this row, its original separating newline and the breaks just
                // inserted. offset then points at the next row's start in result.
                offset += srcText.length() + 1 + brIndex;

            }

            // 判断高是否越界，来进行对字号执行缩小，或者删除末尾的行
            int row_cnt = result.split("\\n").length;

            // Example: font 20, line_space 4 and 3 rows give 20*3+4*2=68.
            float text_height = font_size * row_cnt + line_space * (row_cnt - 1);
            if (text_height > height) {
                // A min_size of 0 or less turns shrinking off. Otherwise the size drops by 1 px
                // per pass, and the outer loop rewraps until the text fits or reaches min_size.
                if (min_size > 0 && font_size > min_size) {
                    font_size -= 1;
                    fillPaint.setTextSize(font_size);
                    strokePaint.setTextSize(font_size);
                    shadowPaint.setTextSize(font_size);
                }
                else {
                    // 不能再缩小字号，只能删除末尾的行
                    while (text_height > height) {
                        // Lines are cut from the end until the text fits. When only one line is
                        // left, no "\n" is found and that line is returned even if it is taller
                        // than the box.
                        int rediceIndex = result.lastIndexOf("\n");
                        if (rediceIndex >= 0 && rediceIndex < result.length()) {
                            result = result.substring(0, rediceIndex);
                            row_cnt = result.split("\\n").length;

                            text_height = font_size * row_cnt + line_space * (row_cnt - 1);
                        } else {
                            break;
                        }
                    }


                    return result;
                }
            }
            else {
                return result;
            }
        }
    }

    /**
     * 从末尾逐个去掉字符，直到剩余文字宽度不超过 bounds 的宽，返回去掉的字符数
     */
    private static int countCroppedChars(String text, float label_space) {
        // The length and space count come from a copy without newlines, while the substrings are
        // cut from the text as given.
        String srcText = text.replace("\n", "");
        int n = srcText.length();
        int m = countMatches(srcText, " ");

        float text_width = fillPaint.measureText(text)
                + label_space * (n - 1 - m);

        int i = 0;
        String sub_str;


        while (n - i > 0 && text_width > width) {
            sub_str = text.substring(0, n - i);

            i++;

            int m1 = countMatches(sub_str, " ");
            int n2 = sub_str.length();

            text_width = fillPaint.measureText(sub_str)
                    + label_space * (n2 - 1 - m1);
        }

        // For six 10 px characters with width 35 and no spacing, this returns 4 although only
        // "def" is dropped. The first pass measures the whole string again, which is why fitText
        // subtracts 1.
        return i;
    }

    private static void drawLines(HdTextInfo hdTextInfo, String result,
                                  Canvas canvas, float _Scale) {
        // 文字大小
        float font_size = fillPaint.getTextSize();
        float line_space = hdTextInfo.getLine_space() * _Scale;
        float label_space = hdTextInfo.getLabel_space();

        // 行是计算 宽 是否越界
        String[] textRows = result.split("\\n");

        // The first baseline sits one font size below the box top, and each later line sits
        // font_size+line_space lower. drawLine also adds top and one more line_space.
        float yPos = font_size;

        for (String text : textRows) {
            drawLine(hdTextInfo, text, yPos, line_space, canvas, _Scale);
            yPos = yPos + font_size + line_space;
        }
    }

    private static void drawLine(HdTextInfo hdTextInfo,
                                 String text, float line_y,
                                 float line_space, Canvas canvas, float scale) {
        // 计算行内字间距的总宽度，空格后不加字间隔
        int textLen = text.length();
        float label_space = hdTextInfo.getLabel_space() * scale;
        // Letter-spacing total under the same rule as fitText, so the alignment offset matches the
        // wrapped width.
        float text_width = label_space * (textLen - 1 - countMatches(text, " "));

        // default is left.

        float yPos = line_y;
        float curPosWidth = 0;
        float charPos = 0;
        // 按对齐方式计算行的起始偏移
        String _Align = hdTextInfo.getAlignment();
        if (_Align != null) {
            switch (_Align) {
                case "center":
                    // Example: box width 200 with a text width of 100 and spacing of 20 starts at
                    // (200-120)/2=40. A null or unknown alignment starts at 0, which is
                    // left-aligned.
                    curPosWidth = (width - (fillPaint.measureText(text) + text_width)) / 2;
                    break;
                case "right":
                    curPosWidth = width - (fillPaint.measureText(text) + text_width);
                    break;
                default:
                    curPosWidth = 0;
                    break;
            }
        }

        String textMatch = " ";
        for (int i = 0; i < textLen; i++) {
            char cha = text.charAt(i);

            String oneChar = String.valueOf(cha);

            float xPos, yPos1;
            xPos = left + curPosWidth + charPos;
            yPos1 = top + yPos + line_space;
            // Characters are drawn one at a time so label_space can be inserted between them. The
            // shadow goes first, the fill next and the stroke last, on top.
            canvas.drawText(String.valueOf(cha), xPos, yPos1, shadowPaint);
            canvas.drawText(String.valueOf(cha), xPos, yPos1, fillPaint);
            canvas.drawText(String.valueOf(cha), xPos, yPos1, strokePaint);

            // 空格不加字间隔
            if (oneChar.equals(textMatch)) {
                charPos += fillPaint.measureText(oneChar);
            } else {
                charPos = charPos + fillPaint.measureText(oneChar) + label_space;
            }
        }
    }

    private static void applyBounds(HdTextInfo hdTextInfo, float scale) {
        List<HdTextInfo.PointsBean> points = hdTextInfo.getPoints();
        // The list needs at least two points: the first gives the top-left corner and the second
        // the bottom-right. Example: at scale 0.5, points (100,40) and (500,240) give a 200x100
        // box at (50,20).
        HdTextInfo.PointsBean p1 = points.get(0);
        HdTextInfo.PointsBean p2 = points.get(1);
        left = (int) (p1.getX() * scale);
        top = (int) (p1.getY() * scale);
        right = (int) (p2.getX() * scale);
        bottom = (int) (p2.getY() * scale);
        width = right - left ;
        height = bottom - top ;
    }

    private static void applyFontSize(HdTextInfo hdTextInfo, float scale) {
        // All three text paints get the same size, so the shadow, fill and stroke glyphs line up.
        float font_size = hdTextInfo.getFont_size() * scale;
        fillPaint.setTextSize(font_size);
        strokePaint.setTextSize(font_size);
        shadowPaint.setTextSize(font_size);
    }

    private static void applyFont(HdTextInfo hdTextInfo, Context context) {
        String fontName = hdTextInfo.getFont_name();
        if (fontName != null) {
            AssetManager assets = context.getAssets();

            // The font is loaded from the app assets under fonts/<font_name>. If loading fails,
            // the stack trace is printed and the paints keep their default typeface.
            String path = "fonts"+"/"+fontName;

            try {
                Typeface font =
                        Typeface.createFromAsset(assets, path);
                // Set the typeface to the font
                if (font != null) {
                    fillPaint.setTypeface(font);
                    strokePaint.setTypeface(font);
                    shadowPaint.setTypeface(font);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private static void applyFillColor(HdTextInfo hdTextInfo) {
        List<String> colors = hdTextInfo.getColor();
        if (colors == null) {
            return;
        }
        // A null or empty list, or a null entry, leaves the fill white as set by initPaints.
        if (colors.size() <= 0) {
            return;
        }

        if (colors.size() >= 2) {
            String c1 = colors.get(0);
            String c2 = colors.get(1);

            if (c1 == null || c2 == null) {
                return;
            }

            // 分几种渐变清现，竖直向下，水平向右，径向自内向外渐变
            int styleFlag = hdTextInfo.getColor_style();
            // Style 2 is a horizontal gradient, 1 vertical and 3 radial, each in canvas
            // coordinates spanning the box. Any other style uses the first colour.
            // Color.parseColor throws IllegalArgumentException on an unparseable string, and
            // nothing here catches it.
            if (styleFlag == 2) {
                // 水平向右渐变
                Shader linearGradient =
                        new LinearGradient(left, height / 2, right, height / 2,
                                Color.parseColor(c1), Color.parseColor(c2), Shader.TileMode.CLAMP);
                fillPaint.setShader(linearGradient);
            } else if (styleFlag == 1) {
                // 竖直渐变
                Shader linearGradient =
                        new LinearGradient(width / 2, top, width / 2, bottom,
                                Color.parseColor(c1), Color.parseColor(c2), Shader.TileMode.CLAMP);
                fillPaint.setShader(linearGradient);
            } else if (styleFlag == 3) {
                // 自内向外径向扩散
                // Create a radial gradient, 半径取宽高中较大的一半
                int radius;
                if (width > height) {
                    // The radius is half the longer side, so a 200x100 box gets 100.
                    radius = width / 2;
                } else {
                    radius = height / 2;
                }

                // Shader tileMode - Shader.TileMode.CLAMP
                Shader radialGradient = new RadialGradient(left + width / 2,
                        top + height / 2,
                        radius,
                        Color.parseColor(c1),
                        Color.parseColor(c2),
                        Shader.TileMode.CLAMP);
                fillPaint.setShader(radialGradient);
            } else {
                // 默认 first color array as fill color
                fillPaint.setColor(Color.parseColor(c1));
            }
        }
        else {
            String c1 = colors.get(0);
            if (c1 == null) {
                return;
            }
            fillPaint.setColor(Color.parseColor(c1));
        }

    }

    private static void applyShadow(HdTextInfo hdTextInfo) {
        // 设置阴影图层
        if (hdTextInfo.getShadow_enabled() == 1) {
            String shadow_color = hdTextInfo.getShadow_color();
            if (shadow_color == null) {
                return;
            }
            // Opacity is expected to be a fraction from 0 to 1; for example, 0.5 gives alpha 127.
            // The RGB comes from shadow_color and its own alpha is replaced.
            int alpha = (int) (hdTextInfo.getShadow_opacity() * 255);
            int color = Color.parseColor(shadow_color);
            int shadowColor = Color.argb(
                    alpha,
                    Color.red(color),
                    Color.green(color),
                    Color.blue(color));

            // The blur radius is clamped to the range 0 to 25. The shadow is set only on
            // shadowPaint, which drawLine draws under the fill.
            float radius = hdTextInfo.getShadow_radius() + strokePaint.getStrokeWidth();
            radius = radius < 0 ? 0 : radius;
            radius = radius > 25 ? 25 : radius;
            float dx = hdTextInfo.getShadow_dx();
            float dy = hdTextInfo.getShadow_dy();
            shadowPaint.setShadowLayer(radius, dx, dy, shadowColor);
        }
    }

    private static void drawBackground(HdTextInfo hdTextInfo, Canvas canvas) {
        // 设置背景色
        List<String> colors = hdTextInfo.getBackground_color();
        // With no background colours, no rectangle is drawn. With a list whose single entry is
        // null, the rectangle is still drawn with the paint's default colour.
        if (colors == null) {
            return;
        }
        if (colors.size() <= 0) {
            return;
        }

        if (colors.size() >= 2) {
            String c1 = colors.get(0);
            String c2 = colors.get(1);

            if (c1 != null && c2 != null) {
                // 分几种渐变清现，竖直向下，水平向右，径向自内向外渐变
                int styleFlag = hdTextInfo.getBackground_color_style();
                if (styleFlag == 2) {
                    // 水平向右渐变
                    Shader linearGradient =
                            new LinearGradient(left, height / 2, right, height / 2,
                                    Color.parseColor(c1), Color.parseColor(c2), Shader.TileMode.CLAMP);
                    backgroundPaint.setShader(linearGradient);
                } else if (styleFlag == 1) {
                    // 竖直渐变
                    Shader linearGradient =
                            new LinearGradient(width / 2, top, width / 2, bottom,
                                    Color.parseColor(c1), Color.parseColor(c2), Shader.TileMode.CLAMP);
                    backgroundPaint.setShader(linearGradient);
                } else if (styleFlag == 3) {
                    // 自内向外径向扩散
                    // Create a radial gradient, 半径取宽高中较大的一半
                    int radius;
                    if (width > height) {
                        radius = width / 2;
                    } else {
                        radius = height / 2;
                    }

                    // Shader tileMode - Shader.TileMode.CLAMP
                    Shader radialGradient = new RadialGradient(left + width / 2,
                            top + height / 2,
                            radius,
                            Color.parseColor(c1),
                            Color.parseColor(c2),
                            Shader.TileMode.CLAMP);
                    backgroundPaint.setShader(radialGradient);
                } else {
                    // 默认 first color array as fill color
                    backgroundPaint.setColor(Color.parseColor(c1));
                }
            }
        }
        else {
            String c1 = colors.get(0);
            if (c1 != null) {
                backgroundPaint.setColor(Color.parseColor(c1));
            }
        }

        canvas.drawRect(left, top, right, bottom, backgroundPaint);
    }

    private static void applyStroke(HdTextInfo hdTextInfo) {
        // Transparent by default, so the stroke pass in drawLine leaves no mark unless a non-empty
        // stroke colour is given.
        strokePaint.setColor(Color.TRANSPARENT);

        String stroke_color = hdTextInfo.getStroke_color();
        if (stroke_color == null || TextUtils.isEmpty(stroke_color)) {
            return;
        }
        // 设置描边颜色
        strokePaint.setColor(Color.parseColor(stroke_color));
        float stroke_size = hdTextInfo.getStroke_size();
        strokePaint.setStrokeWidth(stroke_size);
    }

    // text_type 为 2 时，text 是时间格式，返回当前时间的格式化结果
    private static String formatText(int text_type, String text) {
        // For type 2 the text is a date pattern, formatted with the English locale against the
        // current time. A bad pattern throws, the exception is caught, and the pattern text itself
        // is returned.
        if (text_type == 2) {
            Date date = new Date();
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(text, Locale.ENGLISH);
                return simpleDateFormat.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return text;
    }
}
