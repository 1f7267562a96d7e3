/*
 * Pages through a fixed list of views, adding a view to the container when the pager asks for it
 * and removing it when it is destroyed.
 */
package com.belribex.pins;

import android.view.View;
import android.view.ViewGroup;

import android.support.v4.view.PagerAdapter;

import java.util.List;

public final class ViewListPagerAdapter extends PagerAdapter {

    private List<View> views;

    public ViewListPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public final int getCount() {
        // The list must be non-null; a null list throws here.
        return this.views.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        container.addView(this.views.get(position));
        return this.views.get(position);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(this.views.get(position));
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // The page object is the view itself, so an identity comparison is enough.
        return view == object;
    }
}
