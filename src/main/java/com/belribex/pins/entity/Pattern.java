package com.belribex.pins.entity;

/**
 * Background chosen in the pattern panel: a solid colour (start only), a gradient (start and end)
 * or an image (backgroundImg, a BgImg.backdropImage name).
 */
public class Pattern {

    private String startColor;
    private String endColor;
    private String backgroundImg;

    public Pattern(String startColor, String endColor, String backgroundImg) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.backgroundImg = backgroundImg;
    }

    public String getStartColor() {
        return startColor;
    }

    public String getEndColor() {
        return endColor;
    }

    public String getBackgroundImg() {
        return backgroundImg;
    }
}
