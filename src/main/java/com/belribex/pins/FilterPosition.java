package com.belribex.pins;

import com.belribex.entity.FilterInfo;

public final class FilterPosition {

    public FilterInfo filter;
    public int position;

    public FilterPosition(FilterInfo filter, int position) {
        this.filter = filter;
        this.position = position;
    }
}
