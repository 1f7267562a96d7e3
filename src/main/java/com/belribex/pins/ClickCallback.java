package com.belribex.pins;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click listener of the *_ViewBinding classes: butterknife's debouncing listener calling onClick().
 */
public abstract class ClickCallback extends DebouncingOnClickListener {

    @Override
    public final void doClick(View v) {
        onClick();
    }

    public abstract void onClick();
}
