/*
 * Wraps an activity's framework FragmentManager so callers get fragments as AppFragment and
 * transactions as chainable FragmentTxn objects.
 */
package com.belribex.pins;

import android.app.FragmentManager;

/**
 * The app's view of an activity's FragmentManager.
 */
public class FragmentTxnManager {

    final FragmentManager fragmentManager;

    public FragmentTxnManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public AppFragment findFragmentByTag(String tag) {
        // A missing tag gives null, since casting null succeeds.
        return (AppFragment) fragmentManager.findFragmentByTag(tag);
    }

    public FragmentTxn beginTransaction() {
        return new FragmentTxn(fragmentManager.beginTransaction());
    }

    public boolean executePendingTransactions() {
        return fragmentManager.executePendingTransactions();
    }
}
