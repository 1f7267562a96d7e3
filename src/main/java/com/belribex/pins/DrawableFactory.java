/*
 * Fluent builders for three kinds of drawable: gradient shapes, selected/pressed state lists and
 * tiled bitmaps. Each builder only collects settings in fields and creates the drawable in build
 * or applyTo, so every call yields a fresh drawable from the current settings. Sizes given in dp
 * go through DensityUtil when set, so the builders store pixels.
 */
package com.belribex.pins;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

public final class DrawableFactory {
    public static GradientDrawableBuilder gradientBuilder() {
        return new GradientDrawableBuilder();
    }

    public static StateListDrawableBuilder stateListBuilder() {
        return new StateListDrawableBuilder();
    }

    public static BitmapDrawableBuilder bitmapBuilder() {
        return new BitmapDrawableBuilder();
    }

    /**
     * Defaults are a rectangle with no corner radius, no fill and no stroke, at the drawable's own
     * size. shape and radius are public fields that can be set directly.
     */
    public static class GradientDrawableBuilder {
        public int shape = GradientDrawable.RECTANGLE;
        public float radius;
        /**
         * Boxed so that an unset fill (null) can be told apart from colour 0, which is
         * transparent.
         */
        private Integer solidColor;
        private GradientDrawable.Orientation orientation;
        private int[] colors;
        private int strokeWidth;
        private int strokeColor;
        /**
         * -1 means unset; build calls setSize only when at least one of the two was set.
         */
        private int width = -1;
        private int height = -1;

        public GradientDrawableBuilder setSolidColor(int color) {
            this.solidColor = color;
            return this;
        }

        public GradientDrawableBuilder setSolidColor(String color) {
            // Color.parseColor accepts #RRGGBB, #AARRGGBB and some colour names, and throws
            // IllegalArgumentException for anything else.
            return setSolidColor(Color.parseColor(color));
        }

        public GradientDrawableBuilder setGradient(GradientDrawable.Orientation orientation, int startColor, int endColor) {
            this.orientation = orientation;
            this.colors = new int[]{startColor, endColor};
            return this;
        }

        public GradientDrawableBuilder setGradient(GradientDrawable.Orientation orientation, String startColor, String endColor) {
            return setGradient(orientation, Color.parseColor(startColor), Color.parseColor(endColor));
        }

        public GradientDrawableBuilder setCornerRadius(Context context, float dp) {
            // Stored in pixels: 8dp at density 2 gives 16.5, truncated to a radius of 16.
            this.radius = DensityUtil.dpToPx(context, dp);
            return this;
        }

        public GradientDrawableBuilder setStroke(Context context, float dp, int color) {
            this.strokeWidth = DensityUtil.dpToPx(context, dp);
            this.strokeColor = color;
            return this;
        }

        public GradientDrawableBuilder setStroke(Context context, float dp, String color) {
            return setStroke(context, dp, Color.parseColor(color));
        }

        public GradientDrawableBuilder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public GradientDrawable build() {
            GradientDrawable drawable;
            // When gradient colours are set the drawable starts from them. A solid colour set as
            // well wins, because GradientDrawable.setColor replaces the gradient with a single
            // colour.
            if (colors != null) {
                drawable = new GradientDrawable(orientation, colors);
            } else {
                drawable = new GradientDrawable();
            }
            drawable.setShape(shape);
            if (solidColor != null) {
                drawable.setColor(solidColor);
            }
            drawable.setCornerRadius(radius);
            // A zero stroke width, the default, draws no border.
            if (strokeWidth > 0) {
                drawable.setStroke(strokeWidth, strokeColor);
            }
            // If only one of width and height was set, the other is passed on as -1.
            if (width >= 0 || height >= 0) {
                drawable.setSize(width, height);
            }
            return drawable;
        }

        public void applyTo(View view) {
            view.setBackground(build());
        }
    }

    public static class StateListDrawableBuilder {
        /**
         * Public so it can be assigned directly; it becomes the entry that matches any state not
         * caught earlier.
         */
        public Drawable defaultDrawable;
        private Drawable selectedDrawable;

        public StateListDrawableBuilder addState(Drawable drawable) {
            // Only one non-default drawable is kept, so a second call replaces the first.
            this.selectedDrawable = drawable;
            return this;
        }

        public StateListDrawable build() {
            StateListDrawable drawable = new StateListDrawable();
            if (selectedDrawable != null) {
                // The same drawable serves both selected and pressed. These entries must come
                // before the default, because a StateListDrawable picks the first matching entry
                // and the empty state set matches everything.
                drawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
                drawable.addState(new int[]{android.R.attr.state_pressed}, selectedDrawable);
            }
            if (defaultDrawable != null) {
                drawable.addState(new int[]{}, defaultDrawable);
            }
            return drawable;
        }

        public void applyTo(ImageView view) {
            view.setImageDrawable(build());
        }
    }

    public static class BitmapDrawableBuilder {
        private Resources resources;
        private Bitmap bitmap;
        private boolean tiled;

        public BitmapDrawableBuilder setBitmap(Resources resources, Bitmap bitmap) {
            this.resources = resources;
            this.bitmap = bitmap;
            return this;
        }

        /**
         * Tiling repeats the bitmap in both directions instead of stretching it over the view.
         */
        public BitmapDrawableBuilder tiled() {
            this.tiled = true;
            return this;
        }

        public void applyTo(View view) {
            // Each call wraps the current bitmap in a new drawable; the resources supply the
            // density used to scale it.
            BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
            if (tiled) {
                drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
            view.setBackground(drawable);
        }
    }
}
