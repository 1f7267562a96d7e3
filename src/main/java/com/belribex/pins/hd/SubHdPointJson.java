package com.belribex.pins.hd;

/**
 * A point of a collage layout cell (design units).
 */
public class SubHdPointJson {

    /**
     * These are in the canvas's units: x = 200 on a canvas 800 wide lies a quarter of the way
     * across.
     */
    private float x;
    private float y;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
