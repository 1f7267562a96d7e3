package com.belribex.pins.api.entity;

import java.util.List;

/**
 * One text of a poster (from Poster.PosterTextBean), as PosterTextRenderer draws it.
 */
public class PosterTextInfo {
    /**
     * Field names are snake_case and stay that way, because a reader that maps fields by name
     * needs them to match the keys. A field absent from the input keeps its default: 0 for
     * numbers, null for strings and lists.
     */
    private List<String> background_color;
    private int background_color_style;
    private int text_type;
    private String font_name;
    private float font_size;
    private float max_font_size;
    private float min_font_size;
    private String stroke_color;
    private float stroke_size;
    private List<String> color;
    private int color_style;
    private float line_space;
    private float label_space;
    private String alignment;
    private String text;
    private int max_length;
    /**
     * An int flag, not a boolean. It is 0 when absent.
     */
    private int shadow_enabled;
    private float shadow_radius;
    private String shadow_color;
    private float shadow_opacity;
    private float shadow_dx;
    private float shadow_dy;
    private List<PointsBean> points;

    /**
     * The list getters and setters hand over the list itself, not a copy, so a change made through
     * a returned list shows in this object.
     */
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

    public int getText_type() {
        return text_type;
    }

    public void setText_type(int text_type) {
        this.text_type = text_type;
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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setMax_length(int max_length) {
        this.max_length = max_length;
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

    /**
     * One entry of the text's points list. x and y are 0 when absent.
     */
    public static class PointsBean {
        private float x;
        private float y;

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
    }
}
