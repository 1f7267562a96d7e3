/*
 * Shows watermark choices loaded as PNGs from the watermark asset folder, with ids supplied
 * through the public watermarkIds list. One position is selected at a time. A tap on a new item
 * moves the selection marks and calls onWatermarkClick, while a tap on the selected item calls
 * onWatermarkReselected. Position 0 never shows marks, and a selected item with an id from 1 to 6
 * also shows an edit mark.
 */
package com.belribex.pins;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cameras.pintucam.R;
import com.belribex.pins.widget.RoundFrameLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class WatermarkAdapter extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * Read on every bind and count; null counts as no items.
     */
    public List<Integer> watermarkIds;
    public OnWatermarkSelectedListener selectionListener;

    /**
     * -1 means nothing is selected.
     */
    int selectedPosition = -1;

    public WatermarkAdapter(Activity sourceActivity) {
        activity = sourceActivity;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return this.createViewHolder(viewGroup);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindWatermark((WatermarkAdapter.WatermarkViewHolder) holder, position);
    }

    static final class WatermarkViewHolder extends RecyclerView.ViewHolder {

        private RoundFrameLayout frame;
        private ImageView icon;
        private ImageView selectionMark;
        private ImageView editMark;

        public WatermarkViewHolder(View itemView) {
            super(itemView);
            this.frame = (RoundFrameLayout) itemView.findViewById(R.id.b4);
            this.icon = (ImageView) itemView.findViewById(R.id.d2);
            this.selectionMark = (ImageView) itemView.findViewById(R.id.dq);
            this.editMark = (ImageView) itemView.findViewById(R.id.cz);
        }
    }

    private WatermarkAdapter.WatermarkViewHolder createViewHolder(ViewGroup parent) {
        View mView = LayoutInflater.from(
                this.activity).inflate(R.layout.bu, parent, false);
        return new WatermarkAdapter.WatermarkViewHolder(mView);
    }

    private void bindWatermark(final WatermarkAdapter.WatermarkViewHolder holder, final int position) {
        final int watermarkId = watermarkIds.get(position);
        // Example: id 3 loads the asset watermark/watermark_3.png.
        final String icon = "watermark_" + watermarkId;
        holder.icon.setImageDrawable(loadWatermarkDrawable(icon));
        // Position 0 is excluded, so it shows no marks even when selected.
        if (position == selectedPosition && position != 0) {
            if (hasEditDialog(watermarkId)) {
                holder.editMark.setVisibility(View.VISIBLE);
            }
            holder.selectionMark.setVisibility(View.VISIBLE);
        } else {
            holder.editMark.setVisibility(View.GONE);
            holder.selectionMark.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                int lastPosition = selectedPosition;
                // getLayoutPosition gives where the item is drawn now, not the position captured
                // at bind time. Example: with item 2 selected, tapping item 5 redraws 5 and 2 and
                // calls onWatermarkClick; tapping 5 again only calls onWatermarkReselected.
                selectedPosition = holder.getLayoutPosition();
                if (selectedPosition == lastPosition) {
                    if (selectionListener != null) {
                        selectionListener.onWatermarkReselected(watermarkId);
                    }
                } else {
                    notifyItemChanged(selectedPosition);
                    notifyItemChanged(lastPosition);
                    if (selectionListener != null) {
                        selectionListener.onWatermarkClick(watermarkId);
                    }
                }
            }
        });
    }

    @Override
    public final int getItemCount() {
        return this.watermarkIds != null ? this.watermarkIds.size() : 0;
    }

    /**
     * Returns null when the asset cannot be opened or read, which leaves the icon empty.
     */
    private Drawable loadWatermarkDrawable(String drawableName) {
        Drawable drawable = null;
        AssetManager assets = activity.getAssets();
        try {
            InputStream stream = assets.open("watermark/" + drawableName + ".png");
            drawable = Drawable.createFromStream(stream, null);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * Ids 1 through 6 report true; every other id gets no edit mark.
     */
    private static boolean hasEditDialog(int watermarkId) {
        switch (watermarkId) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return true;
            default:
                return false;
        }
    }

    public interface OnWatermarkSelectedListener {
        void onWatermarkClick(int watermarkId);

        void onWatermarkReselected(int watermarkId);
    }
}
