package com.belribex.pins.entity;

import java.util.List;

/**
 * Background colours read by Gson from assets patterns/color.json.
 */
public class BgColors {

    /**
     * 纯色, "#rrggbb"
     */
    private List<String> pureColor;

    /**
     * 渐变色, 每项为 [起始色, 结束色]
     */
    private List<List<String>> gradualColor;

    public List<String> getPureColor() {
        return pureColor;
    }

    public List<List<String>> getGradualColor() {
        return gradualColor;
    }
}
