package com.belribex.pins.hd;

import java.util.List;

/**
 * One cell of a collage layout: points[0] is the start corner, points[1] the end corner.
 */
public class SubHdCanvasJson {

    /**
     * Readers take get(0) and get(1), so a cell with fewer than two points throws
     * IndexOutOfBoundsException there.
     */
    private List<SubHdPointJson> points;

    public List<SubHdPointJson> getPoints() {
        return points;
    }
}
