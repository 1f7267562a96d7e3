/*
 * Carries a chosen filter together with a flag telling whether its intensity changed, in a mutable
 * holder with public fields.
 */
package com.belribex.pins;

import com.belribex.entity.FilterInfo;

public final class FilterSelection {

    public FilterInfo filter;
    public boolean intensityChanged;

    public FilterSelection(FilterInfo filter, boolean intensityChanged) {
        this.intensityChanged = intensityChanged;
        this.filter = filter;
    }
}
