/*
 * Lists poster templates by id in a RecyclerView. Each bind resets the recycled holder, then reads
 * an image chunk and a metadata chunk for the poster from WfFileReader using lockType. It shows a
 * lock badge when the metadata marks the poster locked and unlocked is false, and draws a border
 * around selectedPosition. A tap on a locked poster rechecks the purchase and opens
 * PaymentActivity; any other tap notifies clickListener and moves the highlight. Parsed lock
 * states are cached by position until clearLockCache.
 */
package com.belribex.pins;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cameras.pintucam.R;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.pins.widget.RoundFrameLayout;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;

public class PosterTemplateAdapter extends RecyclerView.Adapter {

    private static final String TAG = "awd";

    private Activity activity;
    private List<String> posterIds;
    /**
     * Maps position to lock state, 0 or 1. It is keyed by position, not id, so entries outlive a
     * change of posterIds until clearLockCache runs.
     */
    private HashMap<Integer, Integer> lockCache;
    /**
     * Chunk selector passed to WfFileReader; at zero or below, items bind with no image, click
     * handler or badge.
     */
    public int lockType = 0;

    public OnPosterClickListener clickListener;

    /**
     * -1 means no poster is highlighted.
     */
    public int selectedPosition = -1;

    public PosterTemplateAdapter(Activity sourceActivity, List<String> dt) {
        activity = sourceActivity;
        posterIds = dt;
        lockCache = new HashMap<>();
        unlocked = PaymentValidator.verify(activity, PinsStrings.titleText, PinsStrings.descriptionText);
    }

    private boolean unlocked;

    public final void refreshUnlocked() {
        boolean newVal = PaymentValidator.verify(activity, PinsStrings.titleText, PinsStrings.descriptionText);
        // A full rebind happens only when the check result changes.
        if (unlocked != newVal) {
            unlocked = newVal;
            notifyDataSetChanged();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return this.createViewHolder(viewGroup);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PosterTemplateAdapter.PosterViewHolder posterHolder = (PosterTemplateAdapter.PosterViewHolder) holder;
        this.bindPoster(posterHolder, position);
    }

    static final class PosterViewHolder extends RecyclerView.ViewHolder {

        private RoundFrameLayout frame;
        private ImageView posterImage;

        private ImageView lockBadge;
        private View selectedBorder;

        public PosterViewHolder(View itemView) {
            super(itemView);
            this.frame = (RoundFrameLayout) itemView.findViewById(R.id.ei);
            this.posterImage = (ImageView) itemView.findViewById(R.id.ds);

            this.lockBadge = (ImageView) itemView.findViewById(R.id.di);
            this.selectedBorder = itemView.findViewById(R.id.h4);
        }
    }

    private PosterTemplateAdapter.PosterViewHolder createViewHolder(ViewGroup parent) {
        View mView = LayoutInflater.from(
                this.activity).inflate(R.layout.bp, parent, false);
        return new PosterTemplateAdapter.PosterViewHolder(mView);
    }

    private void bindPoster(PosterTemplateAdapter.PosterViewHolder mPosterViewHolder, final int position) {

        if (position == selectedPosition) {
            mPosterViewHolder.selectedBorder.setVisibility(View.VISIBLE);
            DrawableFactory.gradientBuilder()
                    .setCornerRadius(activity, 1.9f)
                    .setStroke(activity, 2f, ColorCompat.getColor(activity, R.color.bv))
                    .setSolidColor(0)
                    .applyTo(mPosterViewHolder.selectedBorder);
        } else {
            mPosterViewHolder.selectedBorder.setVisibility(View.GONE);
        }
        final String posterId = this.posterIds.get(position);
        // Recycled holders still carry the previous load, click handler and badge, so these are
        // cleared first; the early return below then leaves the item blank and inert.
        Glide.clear(mPosterViewHolder.posterImage);
        mPosterViewHolder.posterImage.setOnClickListener(null);
        mPosterViewHolder.lockBadge.setVisibility(View.GONE);
        if (posterId == null || lockType <= 0) {
            return;
        }
        try {
            // Chunk kind 2 supplies the bytes decoded as the image, while fetchLockState reads
            // kind 1 as text.
            WfFileReader.Chunk posterBitmapPiece = WfFileReader.findChunk(posterId, 2, lockType);
            if (posterBitmapPiece != null) {
                byte[] bs = posterBitmapPiece.data;
                if (bs != null) {
                    // No disk cache is used, and the poster id as signature keeps memory cache
                    // entries for different posters apart.
                    Glide.with(this.activity)
                            .load(bs).centerCrop().dontAnimate()
                            .signature(new StringSignature(posterId))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(false).into(mPosterViewHolder.posterImage);
                }
                // The handler is attached only when a chunk exists, even if its data is null.
                mPosterViewHolder.posterImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Rechecking at tap time lets a purchase made after binding take effect; a
                        // changed result also rebinds every item.
                        refreshUnlocked();
                        if (isLocked(posterId, position) == 1 && !unlocked) {
                            AnalyticsHelper.reportEvent(activity,
                                    "pro_introduction",
                                    "\u4ece\u6d77\u62a5");
                            PaymentActivity.launch(activity, "\u4ece\u6d77\u62a5");
                            return;
                        }
                        if (PosterTemplateAdapter.this.clickListener != null) {
                            PosterTemplateAdapter.this.clickListener.onPosterClick(posterId);
                        }
                        // The first notify redraws the old item without its border and the second
                        // redraws the tapped item with it. getAdapterPosition is used because the
                        // captured position can be stale after list changes.
                        PosterTemplateAdapter.this.notifyItemChanged(PosterTemplateAdapter.this.selectedPosition);
                        PosterTemplateAdapter.this.selectedPosition = mPosterViewHolder.getAdapterPosition();
                        PosterTemplateAdapter.this.notifyItemChanged(PosterTemplateAdapter.this.selectedPosition);
                    }
                });
            }
            // This check runs even when no image chunk exists, so a poster without an image can
            // still show the badge.
            if (isLocked(posterId, position) == 1 && !this.unlocked) {
                mPosterViewHolder.lockBadge.setVisibility(View.VISIBLE);
            } else {
                mPosterViewHolder.lockBadge.setVisibility(View.GONE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final int getItemCount() {
        return this.posterIds == null ? 0 : this.posterIds.size();
    }

    private int isLocked(String posterGuid, int position) {
        if (lockCache.containsKey(position)) {
            try {
                return lockCache.get(position);
            } catch (Exception e) {
                e.printStackTrace();
                return fetchLockState(posterGuid, position);
            }
        }
        return fetchLockState(posterGuid, position);

    }

    /**
     * Finds the key lock": in the metadata text and reads the one character after it, where "1"
     * means locked. Example: for {"lock":1,...} the key starts at index 2 and substring(8, 9) is
     * "1". Only a found key is cached; a missing chunk, a missing key or an error returns 0
     * uncached and is retried on the next lookup.
     */
    private int fetchLockState(String posterGuid, int position) {
        int lockState = 0;

        try {
            WfFileReader.Chunk metaChunk = WfFileReader.findChunk(posterGuid, 1, lockType);
            if (metaChunk != null) {
                byte[] metaBytes = metaChunk.data;
                if (metaBytes != null) {
                    String meta = new String(metaBytes);
                    int lockIndex = meta.indexOf("lock\":");
                    boolean found = lockIndex >= 0;
                    // Requires the digit plus at least one more character after the six-character
                    // key, so the substring stays within the text.
                    found &= lockIndex < meta.length() - 7;
                    if (found) {
                        lockState = meta.substring(lockIndex + 6, lockIndex + 7).equals("1") ? 1 : 0;
                        lockCache.put(position, lockState);
                        return lockState;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lockState;
    }

    public interface OnPosterClickListener {
        void onPosterClick(String posterUuid);
    }

    /**
     * Drops all cached states so the next binds reread the metadata, which is needed after
     * posterIds or lockType change.
     */
    public final void clearLockCache() {
        if (lockCache != null) {
            lockCache.clear();
        }
    }
}
