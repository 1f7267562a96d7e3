/*
 * Shows colour swatches in one of two modes: solid mode binds one colour string from colors per
 * row, gradient mode binds a two-colour top-to-bottom gradient from gradients. setSolidMode
 * switches the source and redraws, and the constructor starts in solid mode with both lists empty
 * for callers to fill. Clicks play a short press animation and then either call listener or post
 * on the default EventBus: a TextHolder for a solid colour when no listener is set, or a
 * ValidatedPair for a gradient.
 */
package com.belribex.pins;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;

import com.cameras.pintucam.R;

import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;

public final class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
    /**
     * Each string must be accepted by Color.parseColor, such as #RRGGBB; an unparseable one throws
     * IllegalArgumentException during bind.
     */
    public List<String> colors;
    /**
     * Each inner list needs at least two entries; only the first two are used, as start and end
     * colour.
     */
    public List<List<String>> gradients;
    public OnColorClickListener listener;
    private Context context;
    /**
     * The constructor sets this to true, so the false initializer never shows.
     */
    private boolean solidMode = false;

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bk, parent, false);
        return new ColorViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        if (solidMode) {
            final String color = colors.get(position);
            DrawableFactory.gradientBuilder()
                    .setSolidColor(Color.parseColor(color))
                    .applyTo(holder.swatch);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playClickAnimation(v);

                    // A set listener takes precedence over the EventBus for solid colours;
                    // gradient clicks ignore listener entirely.
                    if (listener != null) {
                        listener.onColorClick(color);
                    } else {
                        EventBus.getDefault().post(new TextHolder(color));
                    }
                }
            });
        } else {
            final String startColor = gradients.get(position).get(0);
            final String endColor = gradients.get(position).get(1);
            DrawableFactory.gradientBuilder()
                    .setGradient(GradientDrawable.Orientation.TOP_BOTTOM,
                            Color.parseColor(startColor), Color.parseColor(endColor))
                    .applyTo(holder.swatch);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playClickAnimation(v);

                    EventBus.getDefault().post(new ValidatedPair(startColor, endColor));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the active mode's list, with null counting as 0.
        if (solidMode) {
            return colors != null ? colors.size() : 0;
        } else {
            return gradients != null ? gradients.size() : 0;
        }
    }

    public ColorAdapter(Context context) {
        this.context = context;
        this.colors = new ArrayList<>();
        this.gradients = new ArrayList<>();
        this.solidMode = true;
    }

    /**
     * Every row's binding depends on the mode, so the whole data set is invalidated.
     */
    public void setSolidMode(boolean solidMode) {
        this.solidMode = solidMode;
        notifyDataSetChanged();
    }

    /**
     * Shrinks the view to 85% about its centre over 200 ms, then plays once in reverse so it
     * springs back, 400 ms in all; clearAnimation cancels a run still going from a quick second
     * tap.
     */
    static void playClickAnimation(View v) {
        v.clearAnimation();
        ScaleAnimation animation = new ScaleAnimation(
                1.0f, 0.85f, 1.0f, 0.85f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setRepeatMode(ScaleAnimation.REVERSE);
        animation.setRepeatCount(1);
        v.startAnimation(animation);
    }

    public interface OnColorClickListener {
        void onColorClick(String color);
    }

    static final class ColorViewHolder extends RecyclerView.ViewHolder {
        View swatch;

        public ColorViewHolder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.j7);
        }
    }
}
