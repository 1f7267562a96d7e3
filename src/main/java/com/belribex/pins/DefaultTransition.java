package com.belribex.pins;

import android.transition.AutoTransition;

/** Fades out, moves and resizes, then fades in (the support library's AutoTransition). */
public class DefaultTransition extends TransitionBase {

    public DefaultTransition() {
        super(new AutoTransition());
    }
}
