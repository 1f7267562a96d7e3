/*
 * Lists PhotoDirectory entries, each with its first photo as a cover loaded by Glide, its name and
 * its photo count. The adapter itself is the click listener for every item view, attached once at
 * creation. onBindViewHolder stores the row's position in the view tag, and onClick reads it back
 * to hand the directory and position to the optional listener.
 */
package com.belribex.pins;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cameras.pintucam.R;
import com.belribex.commons.entity.PhotoDirectory;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.Glide;

public final class PhotoDirectoryAdapter extends RecyclerView.Adapter<PhotoDirectoryAdapter.DirectoryViewHolder>
        implements View.OnClickListener {
    private Activity activity;
    private List<PhotoDirectory> directories = new ArrayList<>();
    public OnDirectoryClickListener listener = null;

    public PhotoDirectoryAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public DirectoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bh, parent, false);
        // One shared listener per view is enough because the row's identity comes from the tag,
        // not from a captured variable.
        itemView.setOnClickListener(this);
        return new DirectoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DirectoryViewHolder holder, int position) {
        // Rewritten on every bind because holders are recycled across positions.
        holder.itemView.setTag(R.id.cq, position);

        PhotoDirectory directory = directories.get(position);

        // Directories with no photos get no Glide load.
        if (directory.getPhotos().size() != 0) {
            Glide.with(activity)
                    .load(directory.getPhotos().get(0).getPath())
                    .into(holder.cover);
        }

        holder.name.setText(directory.getName());

        // A boolean resource picks the count format: full-width parentheses such as （12）, or the
        // bare number 12.
        if (activity.getResources().getBoolean(R.bool.f)) {
            String countString = "（" + directory.getPhotos().size() + "）";
            holder.count.setText(countString);
        } else {
            holder.count.setText(String.valueOf(directory.getPhotos().size()));
        }
    }

    @Override
    public int getItemCount() {
        return directories != null ? directories.size() : 0;
    }

    /**
     * Replaces the list reference and redraws all rows; null gives a count of 0.
     */
    public void setDirectories(List<PhotoDirectory> directories) {
        this.directories = directories;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while no listener is set, so it can be assigned after the adapter is
        // attached.
        if (listener != null) {
            int position = (int) v.getTag(R.id.cq);
            listener.onItemClick(directories.get(position), position);
        }
    }

    public interface OnDirectoryClickListener {

        void onItemClick(PhotoDirectory directory, int position);

    }

    public static final class DirectoryViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView name;
        TextView count;

        public DirectoryViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.cq);
            name = (TextView) itemView.findViewById(R.id.fb);
            count = (TextView) itemView.findViewById(R.id.ho);
        }
    }
}
