/*
 * Marker interface that adds nothing to Android's Animatable contract.
 */
package com.belribex.pins;

import android.graphics.drawable.Animatable;

public interface AnimatableImage extends Animatable {
}
