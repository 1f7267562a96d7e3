/*
 * Feeds a RecyclerView of background choices: positions 0 and 1 are two fixed options drawn from
 * resources, and every later position shows one BgImg from images, offset by FIRST_IMAGE_POSITION.
 * Selection is single-choice across all three kinds and lives in firstOptionSelected,
 * secondOptionSelected, selectedImage and the per-image checkedStates map. Each click clears the
 * other kinds, calls notifyItemChanged on every row whose mark changes, then posts an event on the
 * default EventBus. Images with lock == 1 are gated on the cached isVip flag, which refreshVip
 * re-reads before each image click.
 */
package com.belribex.pins;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cameras.pintucam.R;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.pins.entity.BgImg;
import com.belribex.pins.widget.RoundFrameLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.greenrobot.eventbus.EventBus;

public final class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {

    // The two fixed options come before the images.
    private static final int FIRST_IMAGE_POSITION = 2;

    /**
     * Public and filled by callers; the constructor only starts it empty, and getItemCount adds
     * the two fixed rows to its size.
     */
    public List<BgImg> images;
    Activity activity;
    boolean isVip;

    /**
     * An image missing from the map counts as unchecked, so entries only need to exist once an
     * image has been clicked.
     */
    HashMap<BgImg, Boolean> checkedStates = new HashMap<>();

    /**
     * Holds the one image currently marked, or null when a fixed option or nothing is selected;
     * the click handlers reset the other selection fields whenever one of these is set.
     */
    BgImg selectedImage = null;
    boolean firstOptionSelected = false;
    boolean secondOptionSelected = false;

    public BackgroundAdapter(Activity activity) {
        this.activity = activity;
        this.images = new ArrayList<>();
        // The result of PaymentValidator.verify is cached here and changes only through
        // refreshVip.
        isVip = PaymentValidator.verify(activity, PinsStrings.titleText, PinsStrings.descriptionText);
    }

    /**
     * Re-runs the check but redraws all rows only when the result differs, so lock icons update
     * without a full rebind on every click.
     */
    public void refreshVip() {
        boolean isVip = PaymentValidator.verify(activity, PinsStrings.titleText, PinsStrings.descriptionText);
        if (this.isVip != isVip) {
            this.isVip = isVip;
            notifyDataSetChanged();
        }
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bi, parent, false);
        return new BackgroundViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(BackgroundViewHolder holder, int position) {
        // Stores the position in the item view's tag so the image click handler reads the row's
        // index at click time.
        holder.itemView.setTag(R.id.g0, position);

        // Position 0 is the first fixed option; it never shows a lock.
        if (position == 0) {
            holder.lockIcon.setVisibility(View.GONE);
            holder.image.setImageResource(R.drawable.ct);
            if (firstOptionSelected) {
                holder.selectedMark.setVisibility(View.VISIBLE);
                // The selection mark is a transparent rounded rectangle with a coloured stroke;
                // its corner radius and stroke width come from integer resources. The same drawing
                // is used for all three kinds of row.
                DrawableFactory.gradientBuilder()
                        .setCornerRadius(activity, activity.getResources().getInteger(R.integer.d))
                        .setStroke(activity, activity.getResources().getInteger(R.integer.e),
                                ColorCompat.getColor(activity, R.color.bv))
                        .setSolidColor(0)
                        .applyTo(holder.selectedMark);
            } else {
                holder.selectedMark.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking an option that is already selected does nothing, so its event is
                    // not posted twice.
                    if (firstOptionSelected) {
                        return;
                    }
                    firstOptionSelected = true;
                    notifyItemChanged(0);
                    if (secondOptionSelected) {
                        secondOptionSelected = false;
                        notifyItemChanged(1);
                    }
                    // Unchecks the previous image and redraws its row; an image's row is its list
                    // index plus 2, e.g. images[3] is drawn at position 5.
                    if (selectedImage != null) {
                        checkedStates.put(selectedImage, false);
                        notifyItemChanged(images.indexOf(selectedImage) + FIRST_IMAGE_POSITION);
                        selectedImage = null;
                    }
                    // The first option posts an empty TextHolder, while the second posts an empty
                    // ValidatedPair, so subscribers can tell the two apart by event type.
                    EventBus.getDefault().post(new TextHolder(""));
                }
            });
        } else if (position == 1) {
            holder.lockIcon.setVisibility(View.GONE);
            holder.image.setImageResource(R.drawable.cu);
            if (secondOptionSelected) {
                holder.selectedMark.setVisibility(View.VISIBLE);
                DrawableFactory.gradientBuilder()
                        .setCornerRadius(activity, activity.getResources().getInteger(R.integer.d))
                        .setStroke(activity, activity.getResources().getInteger(R.integer.e),
                                ColorCompat.getColor(activity, R.color.bv))
                        .setSolidColor(0)
                        .applyTo(holder.selectedMark);
            } else {
                holder.selectedMark.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (secondOptionSelected) {
                        return;
                    }
                    secondOptionSelected = true;
                    notifyItemChanged(1);
                    if (firstOptionSelected) {
                        firstOptionSelected = false;
                        notifyItemChanged(0);
                    }
                    if (selectedImage != null) {
                        checkedStates.put(selectedImage, false);
                        notifyItemChanged(images.indexOf(selectedImage) + FIRST_IMAGE_POSITION);
                        selectedImage = null;
                    }
                    EventBus.getDefault().post(new ValidatedPair("", ""));
                }
            });
        } else {
            // Image rows map back to the list by subtracting the two fixed rows, e.g. position 2
            // shows images[0].
            final BgImg bgImg = images.get(position - FIRST_IMAGE_POSITION);
            // The null check avoids unboxing a missing map entry, which would throw a
            // NullPointerException.
            boolean checked = checkedStates.get(bgImg) == null ? false : checkedStates.get(bgImg);

            // The thumbnail is decoded from assets on every bind, on the thread that binds the
            // row.
            holder.image.setImageDrawable(this.loadThumbnail(bgImg.getBackdropImage()));

            if (checked) {
                holder.selectedMark.setVisibility(View.VISIBLE);
                DrawableFactory.gradientBuilder()
                        .setCornerRadius(activity, activity.getResources().getInteger(R.integer.d))
                        .setStroke(activity, activity.getResources().getInteger(R.integer.e),
                                ColorCompat.getColor(activity, R.color.bv))
                        .setSolidColor(0)
                        .applyTo(holder.selectedMark);
            } else {
                holder.selectedMark.setVisibility(View.GONE);
            }

            if (bgImg.getLock() == 1 && !isVip) {
                holder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                holder.lockIcon.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-checks VIP status first, so a purchase completed since the last bind
                    // unlocks the image on this click.
                    refreshVip();

                    if (bgImg.getLock() == 1 && !isVip) {
                        AnalyticsHelper.reportEvent(activity,
                                "pro_introduction", "从纹理");
                        PaymentActivity.launch(activity,"从纹理");
                    } else {
                        // Reads the index from the tag written at bind time.
                        int index = (int) v.getTag(R.id.g0);
                        BgImg img = images.get(index - FIRST_IMAGE_POSITION);

                        // Clicking the image already selected changes nothing and posts no event.
                        if (img == selectedImage) {
                            return;
                        }

                        // Flips the clicked image's checked state and redraws it; when it was
                        // unchecked, the block below makes it the only selection by clearing both
                        // fixed options, unchecking and redrawing any previous image, and posting
                        // its name and backdrop colour.
                        boolean checked = checkedStates.get(img) == null ? false : checkedStates.get(img);
                        checkedStates.put(img, !checked);
                        notifyItemChanged(index);

                        if (!checked) {
                            if (firstOptionSelected) {
                                firstOptionSelected = false;
                                notifyItemChanged(0);
                            }
                            if (secondOptionSelected) {
                                secondOptionSelected = false;
                                notifyItemChanged(1);
                            }
                            if (selectedImage == null) {
                                selectedImage = bgImg;
                            } else {
                                checkedStates.put(selectedImage, false);
                                notifyItemChanged(images.indexOf(selectedImage) + FIRST_IMAGE_POSITION);
                                selectedImage = bgImg;
                            }

                            EventBus.getDefault().post(new NameValuePair(bgImg.getBackdropImage(), bgImg.getBackdropColor()));
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The two fixed rows are always counted, so a null or empty list still yields 2 items.
        return images != null ? images.size() + FIRST_IMAGE_POSITION : FIRST_IMAGE_POSITION;
    }

    /**
     * Opens patterns/thumbnail/<name>.png from the app assets; an IOException is printed and null
     * is returned, which leaves the ImageView with no drawable.
     */
    private Drawable loadThumbnail(String imageName) {
        InputStream inputStream = null;
        try {
            inputStream = activity.getAssets().open("patterns/thumbnail/" + imageName + ".png");
            Drawable drawable = Drawable.createFromStream(inputStream, null);
            inputStream.close();
            return drawable;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Caches the child views found once per inflated row so binds avoid repeated lookups.
     */
    public static final class BackgroundViewHolder extends RecyclerView.ViewHolder {
        RoundFrameLayout frame;
        ImageView image;
        ImageView lockIcon;
        View selectedMark;

        public BackgroundViewHolder(View itemView) {
            super(itemView);
            frame = (RoundFrameLayout) itemView.findViewById(R.id.bz);
            image = (ImageView) itemView.findViewById(R.id.g0);
            lockIcon = (ImageView) itemView.findViewById(R.id.di);
            selectedMark = itemView.findViewById(R.id.h4);
        }
    }
}
