package com.belribex.pins;

import android.transition.Transition;

/**
 * A transition that TransitionUtil runs (the support library's Transition), over the framework's
 * android.transition.Transition.
 */
public abstract class TransitionBase {
    final Transition transition;

    protected TransitionBase(Transition transition) {
        this.transition = transition;
    }

    public TransitionBase setDuration(long duration) {
        transition.setDuration(duration);
        return this;
    }

    public TransitionBase addListener(final Listener listener) {
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition t) {
                listener.onTransitionStart();
            }

            @Override
            public void onTransitionEnd(Transition t) {
                listener.onTransitionEnd(TransitionBase.this);
            }

            @Override
            public void onTransitionCancel(Transition t) {
                listener.onTransitionCancel();
            }

            @Override
            public void onTransitionPause(Transition t) {
                listener.onTransitionPause();
            }

            @Override
            public void onTransitionResume(Transition t) {
            }
        });
        return this;
    }

    public interface Listener {
        void onTransitionStart();

        void onTransitionEnd(TransitionBase transition);

        void onTransitionCancel();

        void onTransitionPause();
    }
}
