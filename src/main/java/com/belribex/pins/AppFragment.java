package com.belribex.pins;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments (framework Fragment).
 */
public class AppFragment extends Fragment {

    /**
     * The activity this fragment is attached to, as the app's FragmentHost.
     */
    public final FragmentHost getHostActivity() {
        return (FragmentHost) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container);
    }

    /**
     * The app's fragments create their view here.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }
}
