package com.belribex.pins;

import android.app.FragmentTransaction;

/**
 * Chainable fragment transaction of the app, done by the framework FragmentTransaction.
 */
public class FragmentTxn {

    private final FragmentTransaction transaction;

    public FragmentTxn(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /**
     * Preset animation of the panels: a fade in. A hide is at once: the framework sets a view GONE when its hide
     * animator ends, which would hide a panel that is shown again before then.
     */
    public FragmentTxn setup() {
        // Exit animation 0 means no animation.
        transaction.setCustomAnimations(android.R.animator.fade_in, 0);
        return this;
    }

    /**
     * No tag is given, so findFragmentByTag won't find this fragment.
     */
    public FragmentTxn add(int containerViewId, AppFragment fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    public FragmentTxn add(int containerViewId, AppFragment fragment, String tag) {
        transaction.add(containerViewId, fragment, tag);
        return this;
    }

    public FragmentTxn show(AppFragment fragment) {
        transaction.show(fragment);
        return this;
    }

    public FragmentTxn hide(AppFragment fragment) {
        transaction.hide(fragment);
        return this;
    }

    public FragmentTxn setTransition(int transit) {
        transaction.setTransition(transit);
        return this;
    }

    /**
     * The tag is already given to the fragment by add(int, AppFragment, String).
     */
    public FragmentTxn setFragmentTag(AppFragment fragment, String tag) {
        // Does nothing: calling only this leaves the fragment without a tag.
        return this;
    }

    public int commit() {
        // The framework throws if this runs after the activity has saved its state.
        // commitAllowingStateLoss doesn't.
        return transaction.commit();
    }

    public int commitAllowingStateLoss() {
        return transaction.commitAllowingStateLoss();
    }
}
