/*
 * Fragment base that applies locale handling after creation, checks it again on every resume, and
 * passes itself to LeakWatcher.watch once detached.
 */
package com.belribex.pins;

import android.os.Bundle;

public class LocaleAwareFragment extends AppFragment implements LocaleHelper.LocaleCallback {

    private static final String TAG = "atu";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.applyLocale(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocaleHelper.checkLocale(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LeakWatcher.watch(this);
    }
}
