/*
 * Holds one text layer's content and styling (font, size values, spacing, alignment, fill and
 * background colors with their gradient styles, stroke, shadow and the corner points of its area)
 * and carries it between components as a Parcelable. writeToParcel and the Parcel constructor must
 * handle the fields in exactly the same order and with matching types, because a Parcel holds no
 * field names. CREATOR builds instances through that constructor. The nested PointsBean is a
 * Parcelable x/y pair, so the points list travels as a typed list.
 */
package com.belribex.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Text layer of a sub HD canvas (copied from the poster text), drawn by HdTextDrawer.
 * <p/>
 * 高清画布上的文字信息.
 */
public class HdTextInfo implements Parcelable {

    /**
     * 文字内容
     */
    private String text;

    /**
     * 2: 日期格式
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
     * The three sizes are parcelled as consecutive floats in the order font, max, min; moving one
     * here means moving it in both parcel methods.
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
     * 渐变模式: 1 竖直, 2 水平, 3 径向
     */
    private int color_style;

    /**
     * 背景颜色
     */
    private List<String> background_color;
    /**
     * Written as an int right after the background color list, matching the fill's color and
     * color_style pair.
     */
    private int background_color_style;

    /**
     * 描边
     */
    private String stroke_color;
    private float stroke_size;

    /**
     * 阴影, shadow_enabled 为 1 时有效
     */
    private int shadow_enabled;
    private float shadow_radius;
    private String shadow_color;
    private float shadow_opacity;
    private float shadow_dx;
    /**
     * The shadow offset is parcelled dx then dy, after radius, color and opacity.
     */
    private float shadow_dy;

    /**
     * 文字区域: 左上, 右下
     */
    private List<PointsBean> points;

    /**
     * Empty constructor for filling the object through setters; the Parcel constructor is the only
     * other way to build one.
     */
    public HdTextInfo() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getText_type() {
        return text_type;
    }

    public void setText_type(int text_type) {
        this.text_type = text_type;
    }

    public void setMax_length(int max_length) {
        this.max_length = max_length;
    }

    public String getFont_name() {
        return font_name;
    }

    public void setFont_name(String font_name) {
        this.font_name = font_name;
    }

    public float getFont_size() {
        return font_size;
    }

    public void setFont_size(float font_size) {
        this.font_size = font_size;
    }

    public void setMax_font_size(float max_font_size) {
        this.max_font_size = max_font_size;
    }

    public float getMin_font_size() {
        return min_font_size;
    }

    public void setMin_font_size(float min_font_size) {
        this.min_font_size = min_font_size;
    }

    public float getLine_space() {
        return line_space;
    }

    public void setLine_space(float line_space) {
        this.line_space = line_space;
    }

    public float getLabel_space() {
        return label_space;
    }

    public void setLabel_space(float label_space) {
        this.label_space = label_space;
    }

    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public List<String> getColor() {
        return color;
    }

    public void setColor(List<String> color) {
        this.color = color;
    }

    public int getColor_style() {
        return color_style;
    }

    public void setColor_style(int color_style) {
        this.color_style = color_style;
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

    public void setBackground_color_style(int background_color_style) {
        this.background_color_style = background_color_style;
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

    public void setStroke_size(float stroke_size) {
        this.stroke_size = stroke_size;
    }

    public int getShadow_enabled() {
        return shadow_enabled;
    }

    public void setShadow_enabled(int shadow_enabled) {
        this.shadow_enabled = shadow_enabled;
    }

    public float getShadow_radius() {
        return shadow_radius;
    }

    public void setShadow_radius(float shadow_radius) {
        this.shadow_radius = shadow_radius;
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

    public void setShadow_opacity(float shadow_opacity) {
        this.shadow_opacity = shadow_opacity;
    }

    public float getShadow_dx() {
        return shadow_dx;
    }

    public void setShadow_dx(float shadow_dx) {
        this.shadow_dx = shadow_dx;
    }

    public float getShadow_dy() {
        return shadow_dy;
    }

    public void setShadow_dy(float shadow_dy) {
        this.shadow_dy = shadow_dy;
    }

    public List<PointsBean> getPoints() {
        return points;
    }

    public void setPoints(List<PointsBean> points) {
        this.points = points;
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format: text, type, max length, font name, three sizes, two
        // spacings, alignment, colors, color style, background colors and style, stroke color and
        // size, shadow flag and its five values, then points.
        dest.writeString(this.text);
        dest.writeInt(this.text_type);
        dest.writeInt(this.max_length);
        dest.writeString(this.font_name);
        dest.writeFloat(this.font_size);
        dest.writeFloat(this.max_font_size);
        dest.writeFloat(this.min_font_size);
        dest.writeFloat(this.line_space);
        dest.writeFloat(this.label_space);
        dest.writeString(this.alignment);
        // writeStringList also accepts a null list and marks it so that createStringArrayList
        // gives null back.
        dest.writeStringList(this.color);
        dest.writeInt(this.color_style);
        dest.writeStringList(this.background_color);
        dest.writeInt(this.background_color_style);
        dest.writeString(this.stroke_color);
        dest.writeFloat(this.stroke_size);
        // The shadow flag is an int, not a boolean, so any value it holds survives the round trip,
        // not just 0 or 1.
        dest.writeInt(this.shadow_enabled);
        dest.writeFloat(this.shadow_radius);
        dest.writeString(this.shadow_color);
        dest.writeFloat(this.shadow_opacity);
        dest.writeFloat(this.shadow_dx);
        dest.writeFloat(this.shadow_dy);
        // writeTypedList writes the count and then each PointsBean through its own writeToParcel;
        // a null list is marked so that createTypedArrayList returns null.
        dest.writeTypedList(this.points);
    }

    /**
     * Reads exactly the sequence writeToParcel wrote; a field added at a different position in one
     * method than in the other makes every later field read from the wrong bytes.
     */
    protected HdTextInfo(Parcel in) {
        this.text = in.readString();
        this.text_type = in.readInt();
        this.max_length = in.readInt();
        this.font_name = in.readString();
        this.font_size = in.readFloat();
        this.max_font_size = in.readFloat();
        this.min_font_size = in.readFloat();
        this.line_space = in.readFloat();
        this.label_space = in.readFloat();
        this.alignment = in.readString();
        // createStringArrayList builds a new ArrayList, so the restored object has its own list.
        this.color = in.createStringArrayList();
        this.color_style = in.readInt();
        this.background_color = in.createStringArrayList();
        this.background_color_style = in.readInt();
        this.stroke_color = in.readString();
        this.stroke_size = in.readFloat();
        this.shadow_enabled = in.readInt();
        this.shadow_radius = in.readFloat();
        this.shadow_color = in.readString();
        this.shadow_opacity = in.readFloat();
        this.shadow_dx = in.readFloat();
        this.shadow_dy = in.readFloat();
        // PointsBean.CREATOR rebuilds each point and must belong to the type that writeTypedList
        // wrote.
        this.points = in.createTypedArrayList(PointsBean.CREATOR);
    }

    /**
     * The framework finds this public static CREATOR to unparcel HdTextInfo; newArray lets it
     * build arrays of the type.
     */
    public static final Parcelable.Creator<HdTextInfo> CREATOR = new Parcelable.Creator<HdTextInfo>() {
        @Override
        public HdTextInfo createFromParcel(Parcel source) {
            return new HdTextInfo(source);
        }

        @Override
        public HdTextInfo[] newArray(int size) {
            return new HdTextInfo[size];
        }
    };

    /**
     * Parcels as two bare floats with no length or null marker of its own; the surrounding typed
     * list adds a per-item marker.
     */
    public static class PointsBean implements Parcelable {
        private float x;
        private float y;

        public PointsBean() {
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // x then y; the Parcel constructor reads them back in that order.
            dest.writeFloat(this.x);
            dest.writeFloat(this.y);
        }

        protected PointsBean(Parcel in) {
            this.x = in.readFloat();
            this.y = in.readFloat();
        }

        /**
         * Used by HdTextInfo's Parcel constructor through createTypedArrayList to rebuild each
         * point.
         */
        public static final Parcelable.Creator<PointsBean> CREATOR = new Parcelable.Creator<PointsBean>() {
            @Override
            public PointsBean createFromParcel(Parcel source) {
                return new PointsBean(source);
            }

            @Override
            public PointsBean[] newArray(int size) {
                return new PointsBean[size];
            }
        };
    }
}
