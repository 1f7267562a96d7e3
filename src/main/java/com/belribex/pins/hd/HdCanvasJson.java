package com.belribex.pins.hd;

import java.util.List;

/**
 * Collage layout read by Gson from the layout JSON (a list of these).
 * <p/>
 * 拼图模板: 画布尺寸和各个格子.
 */
public class HdCanvasJson {

    /**
     * 画布宽度 (设计单位)
     */
    private int canvas_width;

    /**
     * 画布高度 (设计单位)
     */
    private int canvas_height;

    /**
     * 非0: 仅限付费用户
     */
    private int lock;

    /**
     * 1: 自由布局
     */
    private int freedom;

    /**
     * 格子列表
     */
    private List<SubHdCanvasJson> shapes;

    /**
     * Gson fills the private fields by reflection, so there are no setters. A missing key leaves
     * 0, or null for shapes. Readers divide by the canvas size, so a zero size gives Infinity or
     * NaN.
     */
    public int getCanvas_width() {
        return canvas_width;
    }

    public int getCanvas_height() {
        return canvas_height;
    }

    public int getLock() {
        return lock;
    }

    public int getFreedom() {
        return freedom;
    }

    public List<SubHdCanvasJson> getShapes() {
        return shapes;
    }
}
