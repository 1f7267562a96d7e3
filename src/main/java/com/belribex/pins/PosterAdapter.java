/*
 * Binds a list of poster beans to image rows, loading each image URL with Glide, centre-cropped
 * over a solid colour placeholder, and forwards clicks to an optional OnPosterClickListener. The
 * list is kept by reference from the constructor and may be null, in which case no rows are shown.
 */
package com.belribex.pins;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cameras.pintucam.R;
import com.belribex.pins.api.entity.PinsPosterHomeResult;

import java.util.List;
import com.bumptech.glide.Glide;

public final class PosterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<PinsPosterHomeResult.PosterBean> posters;

    public PosterAdapter(Context context, List<PinsPosterHomeResult.PosterBean> posters) {
        this.context = context;
        this.posters = posters;
    }

    public OnPosterClickListener listener;

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PosterViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.bm, parent, false));
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null list or a position past its end returns before any click listener is set.
        if (posters == null || posters.size() <= position) {
            return;
        }
        final PinsPosterHomeResult.PosterBean posterBean = posters.get(position);
        // A null bean or null URL skips loading but still gets a click listener, which then passes
        // that bean, possibly null, to the listener.
        if (posterBean != null) {
            String imageUrl = posterBean.getImage();
            if (imageUrl != null) {
                Glide.with(context)
                        .load(imageUrl)
                        .centerCrop()
                        .placeholder(new ColorDrawable(0xFFFFF2FD))
                        .into(((PosterViewHolder) holder).poster);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // listener is read at click time, so it may be set after rows are bound.
                if (listener != null) {
                    listener.onPosterClick(posterBean);
                }
            }
        });
    }

    @Override public int getItemCount() {
        if (posters == null) {
            return 0;
        }
        return posters.size();
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its adapter.
     */
    final class PosterViewHolder extends RecyclerView.ViewHolder {
        ImageView poster;

        PosterViewHolder(View itemView) {
            super(itemView);
            poster = (ImageView) itemView.findViewById(R.id.ds);
        }
    }

    public interface OnPosterClickListener {
        void onPosterClick(PinsPosterHomeResult.PosterBean posterBean);
    }
}
