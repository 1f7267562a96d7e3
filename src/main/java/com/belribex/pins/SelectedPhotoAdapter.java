/*
 * Keeps a growable list of chosen photos, shown as thumbnails each with a remove button. addPhoto
 * and removePhoto change the list and issue matching insert or remove notifications. Tapping an
 * item's remove button deletes it at its current adapter position and reports the removed photo to
 * removeListener. The list starts empty and belongs to the adapter.
 */
package com.belribex.pins;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cameras.pintucam.R;
import com.belribex.commons.entity.Photo;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.Glide;

public final class SelectedPhotoAdapter extends RecyclerView.Adapter {

    /**
     * Package-private and changed directly by the remove button handler; changes made elsewhere
     * need their own notify calls.
     */
    List<Photo> photos;

    private Activity activity;

    public SelectedPhotoAdapter(Activity activity) {
        this.photos = new ArrayList<>();
        this.activity = activity;
    }


    public interface OnPhotoRemovedListener {
        void onPhotoRemoved(Photo photo);
    }

    public static final class PhotoViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        ImageView removeButton;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.cq);
            this.removeButton = (ImageView) itemView.findViewById(R.id.bb);
        }
    }

    public OnPhotoRemovedListener removeListener = null;

    private static PhotoViewHolder createViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bt, parent, false);
        return new PhotoViewHolder(itemView);
    }

    private void bindPhoto(PhotoViewHolder photoViewHolder, int position) {
        final Photo photo = photos.get(position);
        // fitCenter keeps the whole photo visible inside the thumbnail.
        Glide.with(activity).load(photo.getPath()).fitCenter().dontAnimate().into(photoViewHolder.thumbnail);
        // The listener reads the holder's live position rather than the bound one, because bound
        // positions go stale as earlier items are removed. While the holder is being removed the
        // position is NO_POSITION, so a repeated tap does nothing.
        photoViewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (photoViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    photos.remove(photoViewHolder.getAdapterPosition());
                    notifyItemRemoved(photoViewHolder.getAdapterPosition());
                    if (removeListener != null) {
                        removeListener.onPhotoRemoved(photo);
                    }
                }
            }
        });
    }

    @Override
    public final int getItemCount() {
        return photos != null ? photos.size() : 0;
    }

    public final void addPhoto(Photo photo) {
        if (photos != null) {
            photos.add(photo);
            // The new photo is appended, so its index is size minus one; adding to a two-photo
            // list notifies index 2.
            notifyItemInserted(photos.size() - 1);
        }
    }

    public final void removePhoto(Photo photo) {
        if (photos != null) {
            // The index is taken before removal because the notification needs the old position.
            // remove(Object) drops only the first photo that is equal to the argument.
            int index = photos.indexOf(photo);
            if (index != -1) {
                photos.remove(photo);
                notifyItemRemoved(index);
            }
        }
    }

    public final void clearPhotos() {
        photos.clear();
        notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return SelectedPhotoAdapter.createViewHolder(viewGroup);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectedPhotoAdapter.PhotoViewHolder photoHolder = (SelectedPhotoAdapter.PhotoViewHolder) holder;
        this.bindPhoto(photoHolder, position);
    }
}
