/*
 * Holds two string resources, read once at class load from PinsApplication.instance, which must
 * already be set by then.
 */
package com.belribex.pins;

import com.cameras.pintucam.R;

public final class PinsStrings {
    public static final String titleText = PinsApplication.instance.getResources().getString(R.string.a8);
    public static final String descriptionText = PinsApplication.instance.getResources().getString(R.string.a_);

}
