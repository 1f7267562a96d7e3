/*
 * Maps one poster template onto plain fields that Gson fills by matching each JSON key to the
 * field of the same name, snake_case included. The top level holds the canvas size and background,
 * then four element kinds, each with its own points list: overlay shapes, photo slots, text boxes
 * and a single watermark. Photo slots and the watermark refer to image data only by chunk id, so
 * the bean carries no image bytes itself. Only a few fields have setters, which let a caller swap
 * user-edited text, colours and the background after parsing.
 */
package com.belribex.pins.entity;

import java.util.List;

/**
 * Poster template, read by Gson from the JSON of .wf chunk 1 (one variant per photo count).
 * Coordinates are in canvas units; points[0] is left-top, points[1] right-bottom.
 */
public class Poster {

    /**
     * 画布宽度
     */
    private float canvas_width;

    /**
     * 画布高度
     */
    private float canvas_height;

    /**
     * 背景颜色, 多于一个时为渐变
     */
    private List<String> background_color;

    /**
     * 背景渐变模式: 0 纯色, 1 左到右, 2 上到下, 3 径向
     */
    private int color_style;

    /**
     * 叠层图形 (SVG)
     */
    private List<PosterShapesBean> poster_shapes;

    /**
     * 照片位置
     */
    private List<PosterImageBean> poster_image;

    /**
     * 文字
     */
    private List<PosterTextBean> poster_text;

    /**
     * 水印
     */
    private PosterWatermarkBean poster_watermark;

    /**
     * Gson calls this public no-argument constructor, so any key absent from the JSON leaves its
     * field at the Java default: 0 for numbers, null for lists, strings and the watermark.
     */
    public Poster() {
    }

    public float getCanvas_width() {
        return canvas_width;
    }

    public float getCanvas_height() {
        return canvas_height;
    }

    public List<String> getBackground_color() {
        return background_color;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show
     * through here.
     */
    public void setBackground_color(List<String> background_color) {
        this.background_color = background_color;
    }

    public int getColor_style() {
        return color_style;
    }

    public List<PosterShapesBean> getPoster_shapes() {
        return poster_shapes;
    }

    public List<PosterImageBean> getPoster_image() {
        return poster_image;
    }

    public List<PosterTextBean> getPoster_text() {
        return poster_text;
    }

    /**
     * Replaces the parsed list as a whole; the given list is stored by reference and shared with
     * whoever passed it.
     */
    public void setPoster_text(List<PosterTextBean> poster_text) {
        this.poster_text = poster_text;
    }

    public PosterWatermarkBean getPoster_watermark() {
        return poster_watermark;
    }

    /**
     * An overlay drawn from an SVG path string; its points give the box the path sits in, in the
     * same canvas units.
     */
    public static class PosterShapesBean {

        /**
         * SVG 路径 (画布单位)
         */
        private String svg;
        private List<PointsBean> points;

        public PosterShapesBean() {
        }

        public String getSvg() {
            return svg;
        }

        public List<PointsBean> getPoints() {
            return points;
        }

        /**
         * Each nested bean declares its own PointsBean with identical x and y fields; they are
         * distinct types, so a list from one bean cannot be assigned to another without copying
         * the values.
         */
        public static class PointsBean {
            private float x;
            private float y;

            public PointsBean() {
            }

            public float getX() {
                return x;
            }

            public float getY() {
                return y;
            }
        }
    }

    /**
     * One photo slot: data_id names the chunk holding the picture and points give the rectangle it
     * fills on the canvas.
     */
    public static class PosterImageBean {

        /**
         * 图片数据所在 chunk (类型 3) 的 id
         */
        private int data_id;
        private List<PointsBean> points;

        public PosterImageBean() {
        }

        public int getData_id() {
            return data_id;
        }

        public List<PointsBean> getPoints() {
            return points;
        }

        public static class PointsBean {
            private float x;
            private float y;

            public PointsBean() {
            }

            public float getX() {
                return x;
            }

            public float getY() {
                return y;
            }
        }
    }

    /**
     * Unlike the other element kinds, a poster carries at most one watermark, held as a single
     * object rather than a list.
     */
    public static class PosterWatermarkBean {

        /**
         * 水印图片所在 chunk (类型 3) 的 id
         */
        private int data_id;
        private List<PointsBean> points;

        public PosterWatermarkBean() {
        }

        public int getData_id() {
            return data_id;
        }

        public List<PointsBean> getPoints() {
            return points;
        }

        public static class PointsBean {
            private float x;
            private float y;

            public PointsBean() {
            }

            public float getX() {
                return x;
            }

            public float getY() {
                return y;
            }
        }
    }

    /**
     * One text box. The plain fields describe how the text is laid out and painted; text, color,
     * background_color, stroke_color and shadow_color have setters so a user's edits can replace
     * the template values.
     */
    public static class PosterTextBean {

        private List<PointsBean> points;

        /**
         * 文字内容
         */
        private String text;

        /**
         * 1: 用户可编辑, 2: 日期格式
         */
        private int text_type;

        /**
         * 最大字数
         */
        private int max_length;

        /**
         * 字体文件名 (assets/fonts)
         */
        private String font_name;
        /**
         * Font size alongside its bounds max_font_size and min_font_size; all three read 0 when
         * their keys are missing.
         */
        private float font_size;
        private float max_font_size;
        private float min_font_size;

        /**
         * 行间距
         */
        private float line_space;

        /**
         * 字间距
         */
        private float label_space;

        /**
         * 对齐: center, right, 其他为左对齐
         */
        private String alignment;

        /**
         * 文字颜色, 多于一个时为渐变
         */
        private List<String> color;

        /**
         * 文字渐变模式: 1 竖直, 2 水平, 3 径向
         */
        private int color_style;

        /**
         * 背景颜色
         */
        private List<String> background_color;
        /**
         * Read back as an int, 0 when the key is absent, like the other style codes.
         */
        private int background_color_style;

        /**
         * 描边
         */
        private String stroke_color;
        /**
         * Stroke width paired with stroke_color; with no key it stays 0.
         */
        private float stroke_size;

        /**
         * 阴影, shadow_enabled 为 1 时有效
         */
        private int shadow_enabled;
        /**
         * Blur radius, colour, opacity and x and y offset of the shadow, taken as given from the
         * template.
         */
        private float shadow_radius;
        private String shadow_color;
        private float shadow_opacity;
        private float shadow_dx;
        private float shadow_dy;

        public PosterTextBean() {
        }

        public List<PointsBean> getPoints() {
            return points;
        }

        public String getText() {
            return text;
        }

        /**
         * Overwrites the template's text with the given string, for example a user's edit, so
         * later reads of getText return it.
         */
        public void setText(String text) {
            this.text = text;
        }

        public int getText_type() {
            return text_type;
        }

        public int getMax_length() {
            return max_length;
        }

        public String getFont_name() {
            return font_name;
        }

        public float getFont_size() {
            return font_size;
        }

        public float getMax_font_size() {
            return max_font_size;
        }

        public float getMin_font_size() {
            return min_font_size;
        }

        public float getLine_space() {
            return line_space;
        }

        public float getLabel_space() {
            return label_space;
        }

        public String getAlignment() {
            return alignment;
        }

        public List<String> getColor() {
            return color;
        }

        /**
         * Replaces only the colour list; color_style keeps its parsed value.
         */
        public void setColor(List<String> color) {
            this.color = color;
        }

        public int getColor_style() {
            return color_style;
        }

        public List<String> getBackground_color() {
            return background_color;
        }

        public void setBackground_color(List<String> background_color) {
            this.background_color = background_color;
        }

        public int getBackground_color_style() {
            return background_color_style;
        }

        public String getStroke_color() {
            return stroke_color;
        }

        public void setStroke_color(String stroke_color) {
            this.stroke_color = stroke_color;
        }

        public float getStroke_size() {
            return stroke_size;
        }

        public int getShadow_enabled() {
            return shadow_enabled;
        }

        public float getShadow_radius() {
            return shadow_radius;
        }

        public String getShadow_color() {
            return shadow_color;
        }

        public void setShadow_color(String shadow_color) {
            this.shadow_color = shadow_color;
        }

        public float getShadow_opacity() {
            return shadow_opacity;
        }

        public float getShadow_dx() {
            return shadow_dx;
        }

        public float getShadow_dy() {
            return shadow_dy;
        }

        public static class PointsBean {
            private float x;
            private float y;

            public PointsBean() {
            }

            public float getX() {
                return x;
            }

            public float getY() {
                return y;
            }
        }
    }
}
