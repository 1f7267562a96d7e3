/*
 * Lists image file paths as thumbnails: each item inflates R.layout.bq, and Glide loads the path
 * at that position into its ImageView with a cross-fade and center crop.
 */
package com.belribex.pins;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cameras.pintucam.R;

import java.util.List;
import com.bumptech.glide.Glide;

public final class LocalImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<String> paths;

    final class ImageHolder extends RecyclerView.ViewHolder {
        ImageView thumb;

        ImageHolder(View view) {
            super(view);
            this.thumb = (ImageView) view.findViewById(R.id.ds);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ImageHolder(LayoutInflater.from(this.context).inflate(R.layout.bq, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // A null list, a position past the end or a null entry leaves the recycled view's image as
        // it was, and no load is started.
        if (this.paths != null && this.paths.size() > position) {
            String path = this.paths.get(position);
            if (path != null) {
                Glide.with(this.context).load(path).crossFade().centerCrop().into(((ImageHolder) viewHolder).thumb);
            }
        }
    }

    @Override
    public final int getItemCount() {
        // A null list is shown as empty rather than failing.
        if (this.paths == null) {
            return 0;
        }
        return this.paths.size();
    }

    public LocalImageAdapter(Context context, List<String> paths) {
        this.context = context;
        // The list is stored as given, not copied.
        this.paths = paths;
    }
}
