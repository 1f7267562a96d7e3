/*
 * Gathers the pager's fragment add, attach and detach calls into one transaction, which
 * finishUpdate commits.
 */
package com.belribex.pins;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.view.PagerAdapter;

/**
 * Pager adapter whose pages are the app's fragments: each page is added to the activity's
 * FragmentManager when first shown, detached when it leaves the pager and attached again on return.
 */
public abstract class BaseFragmentPagerAdapter extends PagerAdapter {

    private final FragmentTxnManager fragmentManager;
    /**
     * Shared by instantiateItem and destroyItem until finishUpdate commits it and sets it back to
     * null, so one pager update becomes one transaction.
     */
    private FragmentTransaction curTransaction;

    public BaseFragmentPagerAdapter(FragmentTxnManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract AppFragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.fragmentManager.beginTransaction();
        }
        // The tag is built from the container id and position; for example, id 5 and position 2
        // give android:switcher:5:2. A fragment the FragmentManager already holds under that tag
        // is reattached instead of being created again through getItem.
        String name = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            curTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            curTransaction.add(container.getId(), fragment, name);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.fragmentManager.beginTransaction();
        }
        curTransaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            // Commits synchronously so the fragment views exist before isViewFromObject compares
            // them; allowing state loss avoids an exception after the activity has saved its
            // state.
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
