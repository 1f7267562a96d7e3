/*
 * Serves a supplied list of fragments as pager pages.
 */
package com.belribex.pins;

import java.util.List;

public final class FragmentListAdapter extends BaseFragmentPagerAdapter {

    private List<AppFragment> pages;

    public FragmentListAdapter(FragmentTxnManager fragmentManager, List<AppFragment> fragments) {
        super(fragmentManager);
        this.pages = fragments;
    }

    @Override
    public final int getCount() {
        // A null list counts as zero pages; getItem likewise returns null for a null list or for a
        // position at or past the list size, instead of throwing.
        return this.pages == null ? 0 : this.pages.size();
    }

    @Override
    public final AppFragment getItem(int position) {
        return this.pages != null && this.pages.size() > position ? this.pages.get(position) : null;
    }
}
