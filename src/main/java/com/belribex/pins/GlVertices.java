package com.belribex.pins;

/**
 * Full-viewport quad (triangle strip, 2 floats per vertex) and its texture coordinates.
 * Texture row 0 (the bitmap's top row) maps to the bottom of the viewport, which is the row
 * glReadPixels returns first, so the read-back bitmap comes out upright.
 */
public final class GlVertices {
    public static final float[] POSITION_VERTICES = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f
    };

    public static final float[] TEXTURE_VERTICES = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
    };
}
