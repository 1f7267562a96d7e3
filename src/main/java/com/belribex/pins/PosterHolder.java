/*
 * Wraps a single poster bean in a mutable holder with a public field.
 */
package com.belribex.pins;

import com.belribex.pins.api.entity.PinsPosterResult;

public final class PosterHolder {

    public PinsPosterResult.PosterBean poster;

    public PosterHolder(PinsPosterResult.PosterBean poster) {
        this.poster = poster;
    }
}
