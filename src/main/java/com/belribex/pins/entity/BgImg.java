package com.belribex.pins.entity;

/**
 * Background image read by Gson from assets patterns/patterns.wf (a list of these).
 */
public class BgImg {

    /**
     * 图片名: patterns/thumbnail/&lt;name&gt;.png, patterns/img/&lt;name&gt;.wf
     */
    private String backdropImage;

    /**
     * 图片对应的颜色
     */
    private String backdropColor;

    /**
     * 1: 仅限付费用户
     */
    private int lock;

    public String getBackdropImage() {
        return backdropImage;
    }

    public String getBackdropColor() {
        return backdropColor;
    }

    public int getLock() {
        return lock;
    }
}
