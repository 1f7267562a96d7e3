package com.belribex.pins;

import com.cameras.pintucam.R;

/**
 * Hand-made R.styleable arrays, in the index order the views read them.
 */
public final class StyleableIds {
    /**
     * Views read these by index. Reordering shifts every lookup, so new attributes belong at the
     * end of their array.
     */
    public static final class Styleable {
        public static final int[] RoundImageView = {
                R.attr.simpleClip,
                R.attr.circle,
                R.attr.roundBottomLeft,
                R.attr.roundBottomRight,
                R.attr.cornerRadius,
                R.attr.roundTopLeft,
                R.attr.roundTopRight,
                R.attr.borderColor,
                R.attr.borderWidth
        };

        public static final int[] SwitchButton = {
                R.attr.leftText,
                R.attr.rightText,
                R.attr.textSize,
                R.attr.endColor,
                R.attr.startColor,
                R.attr.backgroundColor
        };
    }
}
