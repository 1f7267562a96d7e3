/*
 * Shows a grid of Photo items that the user can toggle, keeping a selected flag per photo and a
 * running count capped at 9. onBindViewHolder tags each item view with its position and shows the
 * selection mask from the flag map. The shared onClick reads that tag back, checks the file with
 * ImageFileValidator, flips the flag and reports to the SelectionListener. removeSelection and
 * clearSelections let the caller undo selections from outside, updating both the count and the
 * item views.
 */
package com.belribex.pins;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cameras.pintucam.R;
import com.belribex.commons.entity.Photo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;

public final class PhotoPickerAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    public SelectionListener listener = null;
    /**
     * Keyed by Photo, so lookups depend on Photo's equals and hashCode; a missing entry means not
     * selected.
     */
    private HashMap<Photo, Boolean> selections = new HashMap<>();
    /**
     * Count of selected photos kept by the toggle methods; onClick compares it with the cap of 9.
     */
    private int selectedCount = 0;
    private Activity activity;
    private List<Photo> photos;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.bn, viewGroup, false);
        // One listener, the adapter itself, serves every item and finds its item through the
        // position tag set in onBindViewHolder.
        itemView.setOnClickListener(this);
        return new PhotoViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PhotoViewHolder photoViewHolder = (PhotoViewHolder) viewHolder;
        // Set again on each bind because holders are recycled, so onClick always reads the item's
        // current position.
        photoViewHolder.itemView.setTag(R.id.cq, position);
        DrawableFactory.gradientBuilder().setCornerRadius(this.activity, 3.0f).setSolidColor(ColorCompat.getColor(this.activity, R.color.bx)).applyTo(photoViewHolder.selectedMask);
        // A null or false flag hides the mask.
        if (this.selections.get(this.photos.get(position)) == null ? true : !this.selections.get(this.photos.get(position)).booleanValue()) {
            photoViewHolder.selectedMask.setVisibility(View.INVISIBLE);
        } else {
            photoViewHolder.selectedMask.setVisibility(View.VISIBLE);
        }
        Photo photo = this.photos.get(position);
        // The path serves as the cache signature, so Glide keeps one cached result per path, both
        // on disk and in memory.
        Glide.with(this.activity).using(new ImageFileLoader()).load(new FileModel(photo.getPath())).signature(new StringSignature(photo.getPath())).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false).centerCrop()
                .into(photoViewHolder.photoView);
    }

    public PhotoPickerAdapter(Activity activity) {
        this.activity = activity;
        this.photos = new ArrayList<>();
    }

    @Override
    public final int getItemCount() {
        if (this.photos != null) {
            return this.photos.size();
        }
        return 0;
    }

    public final void setPhotos(List<Photo> list) {
        this.photos = list;
        notifyDataSetChanged();
    }

    @Override
    public final void onClick(View view) {
        // Clicks do nothing until a listener is set.
        if (this.listener != null) {
            int position = (Integer) view.getTag(R.id.cq);
            Photo photo = this.photos.get(position);
            String path = photo.getPath();
            if (ImageFileValidator.checkAndToast(this.activity, path, true)) {
                boolean wasSelected = this.selections.get(this.photos.get(position)) == null ? false : this.selections.get(this.photos.get(position)).booleanValue();
                // At 9 selections only an already selected photo can be toggled, which turns it
                // off; trying to select a tenth calls onMaxReached and changes nothing.
                if (this.selectedCount != 9 || wasSelected) {
                    this.selections.put(photo, !wasSelected);
                    if (!wasSelected) {
                        this.selectedCount++;
                    } else {
                        this.selectedCount--;
                    }
                    notifyItemChanged(position);
                    this.listener.onPhotoChecked(photo, !wasSelected);
                    return;
                }
                this.listener.onMaxReached();
            }
        }
    }

    public final void removeSelection(Photo photo) {
        // The photo must already have an entry in selections, or unboxing the null flag throws
        // NullPointerException.
        boolean wasSelected = this.selections.get(photo).booleanValue();
        this.selectedCount--;
        this.selections.put(photo, !wasSelected);
        notifyItemChanged(this.photos.indexOf(photo));
    }

    /**
     * Sets each listed photo's flag to false and lowers the count once per photo; only photos
     * still in the current list get their item refreshed.
     */
    public final void clearSelections(List<Photo> list) {
        for (Photo photo : list) {
            this.selections.put(photo, false);
            this.selectedCount--;
            int index = this.photos.indexOf(photo);
            if (index != -1) {
                notifyItemChanged(index);
            }
        }
    }

    public static final class PhotoViewHolder extends RecyclerView.ViewHolder {
        View selectedMask;
        ImageView photoView;

        public PhotoViewHolder(View view) {
            super(view);
            this.photoView = (ImageView) view.findViewById(R.id.cq);
            this.selectedMask = view.findViewById(R.id.j_);
        }
    }

    /**
     * onPhotoChecked fires after a click flips a flag and receives the new state; onMaxReached
     * fires when a selection is refused at the cap.
     */
    public interface SelectionListener {
        void onMaxReached();

        void onPhotoChecked(Photo photo, boolean selected);
    }
}
