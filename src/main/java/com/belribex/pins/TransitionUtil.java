package com.belribex.pins;

import android.transition.TransitionManager;
import android.view.ViewGroup;

/** Animates the next layout change of a view group (the support library's TransitionManager). */
public final class TransitionUtil {

    public static void beginDelayedTransition(ViewGroup sceneRoot) {
        TransitionManager.beginDelayedTransition(sceneRoot);
    }

    public static void beginDelayedTransition(ViewGroup sceneRoot, TransitionBase transition) {
        TransitionManager.beginDelayedTransition(sceneRoot, transition.transition);
    }
}
