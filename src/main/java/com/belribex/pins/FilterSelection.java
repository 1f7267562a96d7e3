package com.belribex.pins;

import com.belribex.entity.FilterInfo;

public final class FilterSelection {

    public FilterInfo filter;
    public boolean selected;

    public FilterSelection(FilterInfo filter, boolean selected) {
        this.selected = selected;
        this.filter = filter;
    }
}
