package com.belribex.pins;

import android.app.FragmentTransaction;

/**
 * Chainable fragment transaction of the app, done by the framework FragmentTransaction.
 */
public class FragmentTransaction2 {

    private final FragmentTransaction transaction;

    public FragmentTransaction2(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /**
     * Preset animation of the panels: a fade in. A hide is at once: the framework sets a view GONE when its hide
     * animator ends, which would hide a panel that is shown again before then.
     */
    public FragmentTransaction2 setup() {
        transaction.setCustomAnimations(android.R.animator.fade_in, 0);
        return this;
    }

    public FragmentTransaction2 add(int containerViewId, AppFragment fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    public FragmentTransaction2 add(int containerViewId, AppFragment fragment, String tag) {
        transaction.add(containerViewId, fragment, tag);
        return this;
    }

    public FragmentTransaction2 show(AppFragment fragment) {
        transaction.show(fragment);
        return this;
    }

    public FragmentTransaction2 hide(AppFragment fragment) {
        transaction.hide(fragment);
        return this;
    }

    public FragmentTransaction2 setTransition(int transit) {
        transaction.setTransition(transit);
        return this;
    }

    /**
     * The tag is already given to the fragment by add(int, AppFragment, String).
     */
    public FragmentTransaction2 setFragmentTag(AppFragment fragment, String tag) {
        return this;
    }

    public int commit() {
        return transaction.commit();
    }

    public int commitAllowingStateLoss() {
        return transaction.commitAllowingStateLoss();
    }
}
