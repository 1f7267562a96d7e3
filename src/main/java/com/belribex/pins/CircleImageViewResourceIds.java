package com.belribex.pins;

import com.cameras.pintucam.R;

/**
 * Wrapper for <code>R.styleable.*</code> type resource IDs.
 */
public final class CircleImageViewResourceIds {

    /**
     * Wrapper for <code>R.styleable.*</code> resource IDs.
     */
    public static final class Styleable {

        /**
         * Styleable of <code>R.styleable.CircleImageView</code>
         */
        public static final int[] CircleImageView = {
                /**
                 * round border color
                 *
                 * @attr ref R.styleable#CircleImageView_civ_border_color
                 */
                R.attr.civ_border_color,

                /**
                 * round border overlay
                 *
                 * @attr ref R.styleable#CircleImageView_civ_border_overlay
                 */
                R.attr.civ_border_overlay,

                /**
                 * round border width
                 *
                 * @attr ref R.styleable#CircleImageView_civ_border_width
                 */
                R.attr.civ_border_width,

                /**
                 * round fill color
                 *
                 * @attr ref R.styleable#CircleImageView_civ_fill_color
                 */
                R.attr.civ_fill_color,
        };

        /**
         * <p>
         * This symbol is the offset where the <code>civ_border_color</code>
         * attribute's value can be found in the {@link #CircleImageView} array.
         */
        public static final int CircleImageView_civ_border_color = 0;

        /**
         * <p>
         * This symbol is the offset where the <code>civ_border_overlay</code>
         * attribute's value can be found in the {@link #CircleImageView} array.
         */
        public static final int CircleImageView_civ_border_overlay = 1;

        /**
         * <p>
         * This symbol is the offset where the <code>civ_border_width</code>
         * attribute's value can be found in the {@link #CircleImageView} array.
         */
        public static final int CircleImageView_civ_border_width = 2;

        /**
         * <p>
         * This symbol is the offset where the <code>civ_fill_color</code>
         * attribute's value can be found in the {@link #CircleImageView} array.
         */
        public static final int CircleImageView_civ_fill_color = 3;

    }

}
