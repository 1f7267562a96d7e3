/*
 * Pairs a filter with a click count in a small mutable holder with public fields.
 */
package com.belribex.pins;

import com.belribex.entity.FilterInfo;

public final class FilterPosition {

    public FilterInfo filter;
    public int clickCount;

    public FilterPosition(FilterInfo filter, int clickCount) {
        this.filter = filter;
        this.clickCount = clickCount;
    }
}
