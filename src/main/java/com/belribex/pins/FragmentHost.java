package com.belribex.pins;

import android.app.Activity;

/**
 * An Activity that hosts the app's fragments: what fragments and helpers see of their activity.
 */
public abstract class FragmentHost extends Activity {

    private LoaderController loaderController;

    public abstract FragmentTxnManager getTxnManager();

    @Override
    public LoaderController getLoaderManager() {
        if (loaderController == null) {
            loaderController = new LoaderController(super.getLoaderManager());
        }
        return loaderController;
    }
}
