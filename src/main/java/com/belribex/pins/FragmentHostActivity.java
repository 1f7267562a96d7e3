package com.belribex.pins;

/**
 * Base of the app's activities: a FragmentHost whose fragments live in the framework FragmentManager.
 */
public class FragmentHostActivity extends FragmentHost {

    private FragmentTxnManager txnManager;

    @Override
    public FragmentTxnManager getTxnManager() {
        // Created on first use and then reused. It wraps this activity's framework
        // FragmentManager.
        if (txnManager == null) {
            txnManager = new FragmentTxnManager(getFragmentManager());
        }
        return txnManager;
    }
}
