/*
 * Carries every setting for one watermark element in a single mutable bean: a type code picks
 * whether the text group or the image group of fields applies, and the spacing group serves both.
 * Fields start at usable defaults (14 as text size, white text on a transparent background,
 * wrap-content width and height), so a builder need only set what differs.
 */
package com.belribex.pins.entity;

import android.graphics.Color;
import android.view.ViewGroup;

/**
 * One view of a watermark, built by WatermarkFactory and laid out by WatermarkLayout:
 * a TextView (type 0) or an image (other types). Sizes, paddings and margins are in dp.
 */
public class Watermark {

    /**
     * 0: 文本, 其他: 图像
     */
    private int type;

    // 文本
    private String text;
    private float textSize = 14f;
    /**
     * textColor is assigned only here and has just a getter, so every text watermark reads back
     * Color.WHITE.
     */
    private int textColor = Color.WHITE;
    private int textBgColor = Color.TRANSPARENT;
    /**
     * 字体文件 (assets 路径)
     */
    private String fontType;
    private int textGravity;
    private int maxLines;
    private int txtMaxWidth;
    /**
     * Both start as ViewGroup.LayoutParams.WRAP_CONTENT, a negative constant, so a width may hold
     * either a dp size or that marker; txtHeight has no setter and keeps the marker.
     */
    private int txtWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int txtHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    // 间距
    private float leftPadding;
    private float topPadding;
    private float rightPadding;
    private float bottomPadding;
    /**
     * Margins sit outside the view and the paddings above inside it, all floats in dp; rightMargin
     * has a getter but no setter, so it always reads 0.
     */
    private float leftMargin;
    private float topMargin;
    private float rightMargin;
    private float bottomMargin;
    private int layoutGravity;

    // 图像
    private String imgPath;
    /**
     * imgResId starts at 0, which Android never hands out as a resource id, so an unset value
     * cannot name a real resource.
     */
    private int imgResId;
    private boolean circle;
    private int imgWidth;
    private int imgHeight;

    public Watermark() {
    }

    public int getType() {
        return type;
    }

    /**
     * Only 0 selects text; any other value, including unknown ones, falls to the image fields.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextBgColor() {
        return textBgColor;
    }

    public void setTextBgColor(int textBgColor) {
        this.textBgColor = textBgColor;
    }

    public String getFontType() {
        return fontType;
    }

    public void setFontType(String fontType) {
        this.fontType = fontType;
    }

    public int getTextGravity() {
        return textGravity;
    }

    public void setTextGravity(int textGravity) {
        this.textGravity = textGravity;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public int getTxtMaxWidth() {
        return txtMaxWidth;
    }

    public void setTxtMaxWidth(int txtMaxWidth) {
        this.txtMaxWidth = txtMaxWidth;
    }

    public int getTxtWidth() {
        return txtWidth;
    }

    /**
     * Accepts a dp size or a LayoutParams constant such as WRAP_CONTENT, replacing the default.
     */
    public void setTxtWidth(int txtWidth) {
        this.txtWidth = txtWidth;
    }

    public int getTxtHeight() {
        return txtHeight;
    }

    public float getLeftPadding() {
        return leftPadding;
    }

    public void setLeftPadding(float leftPadding) {
        this.leftPadding = leftPadding;
    }

    public float getTopPadding() {
        return topPadding;
    }

    public void setTopPadding(float topPadding) {
        this.topPadding = topPadding;
    }

    public float getRightPadding() {
        return rightPadding;
    }

    public void setRightPadding(float rightPadding) {
        this.rightPadding = rightPadding;
    }

    public float getBottomPadding() {
        return bottomPadding;
    }

    public void setBottomPadding(float bottomPadding) {
        this.bottomPadding = bottomPadding;
    }

    public float getLeftMargin() {
        return leftMargin;
    }

    public void setLeftMargin(float leftMargin) {
        this.leftMargin = leftMargin;
    }

    public float getTopMargin() {
        return topMargin;
    }

    public void setTopMargin(float topMargin) {
        this.topMargin = topMargin;
    }

    public float getRightMargin() {
        return rightMargin;
    }

    public float getBottomMargin() {
        return bottomMargin;
    }

    public void setBottomMargin(float bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public int getLayoutGravity() {
        return layoutGravity;
    }

    public void setLayoutGravity(int layoutGravity) {
        this.layoutGravity = layoutGravity;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public int getImgResId() {
        return imgResId;
    }

    /**
     * Setting a resource id does not clear imgPath, so both may be set at once.
     */
    public void setImgResId(int imgResId) {
        this.imgResId = imgResId;
    }

    public boolean isCircle() {
        return circle;
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }
}
