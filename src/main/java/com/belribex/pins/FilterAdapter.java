/*
 * Lists FilterInfo entries as thumbnails with names, tracks one selected row by position and by
 * filter, and gates paid filters behind the cached isVip flag. The selected row is drawn taller,
 * 116/101 dp against 104/89 dp, and at positions other than 0 shows a badge in place of the name.
 * A click on a new allowed filter moves the selection, redraws the old and new rows and posts
 * FilterSelection; a repeat click on the selected filter raises clickCount and posts
 * FilterPosition. A locked filter instead reports an analytics event and opens PaymentActivity.
 */
package com.belribex.pins;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cameras.pintucam.R;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.entity.FilterInfo;
import com.belribex.pins.widget.RoundFrameLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;

public final class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    private List<FilterInfo> filters;
    /**
     * Starts at 0 so the first row is drawn selected, while selectedFilter stays null until a
     * click; the first click on row 0 therefore takes the new-selection path.
     */
    public int selectedPosition = 0;
    FilterInfo selectedFilter;
    /**
     * Counts clicks on the current filter: set to 1 on selection and raised by each repeat, e.g. a
     * third tap on the same filter posts 3.
     */
    int clickCount;
    Activity activity;
    boolean isVip;

    public FilterAdapter(Activity activity) {
        this.activity = activity;
        this.filters = new ArrayList<>();
        // The result of PaymentValidator.verify is cached here and changes only through
        // refreshVip.
        isVip = PaymentValidator.verify(activity, PinsStrings.titleText, PinsStrings.descriptionText);
    }

    /**
     * Redraws all rows only when the VIP result changed, so lock icons follow a purchase.
     */
    public void refreshVip() {
        boolean isVip = PaymentValidator.verify(activity, PinsStrings.titleText, PinsStrings.descriptionText);
        if (this.isVip != isVip) {
            this.isVip = isVip;
            notifyDataSetChanged();
        }
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(activity).inflate(R.layout.bl, parent, false);
        return new FilterViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, final int position) {
        final FilterInfo filter = filters.get(position);
        // Thumbnails are named by filter index, e.g. index 7 loads filters/thumbnail/filter_7.png.
        String imageName = "filter_" + filter.getIndex();
        holder.thumbnail.setImageDrawable(loadThumbnail(imageName));
        holder.nameText.setText(filter.getName());

        // INVISIBLE rather than GONE keeps the lock's space in the layout, so rows keep the same
        // arrangement.
        if (!filter.isFree() && !isVip) {
            holder.lockIcon.setVisibility(View.VISIBLE);
        } else {
            holder.lockIcon.setVisibility(View.INVISIBLE);
        }

        // Both branches set heights and margins explicitly because a recycled holder keeps the
        // layout params of the row it last showed.
        if (selectedPosition == position) {
            int margin = DensityUtil.dpToPx(activity, 6.0f);
            RecyclerView.LayoutParams frameParams = (RecyclerView.LayoutParams) holder.frame.getLayoutParams();
            frameParams.height = DensityUtil.dpToPx(activity, 116.0f);
            holder.frame.setLayoutParams(frameParams);
            FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) holder.container.getLayoutParams();
            containerParams.height = DensityUtil.dpToPx(activity, 101.0f);
            holder.container.setLayoutParams(containerParams);
            // Row 0 keeps its name visible with 6 dp top and bottom margins; other selected rows
            // swap the name for the badge.
            if (selectedPosition == 0) {
                RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) holder.nameText.getLayoutParams();
                nameParams.bottomMargin = margin;
                nameParams.topMargin = margin;
                holder.nameText.setLayoutParams(nameParams);
            } else {
                holder.badge.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.INVISIBLE);
            }
        } else {
            RecyclerView.LayoutParams frameParams = (RecyclerView.LayoutParams) holder.frame.getLayoutParams();
            frameParams.height = DensityUtil.dpToPx(activity, 104.0f);
            holder.frame.setLayoutParams(frameParams);
            FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) holder.container.getLayoutParams();
            containerParams.height = DensityUtil.dpToPx(activity, 89.0f);
            holder.container.setLayoutParams(containerParams);
            RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) holder.nameText.getLayoutParams();
            nameParams.bottomMargin = 0;
            nameParams.topMargin = 0;
            holder.nameText.setLayoutParams(nameParams);
            if (position != 0) {
                holder.badge.setVisibility(View.GONE);
                holder.nameText.setVisibility(View.VISIBLE);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares by reference against the filter captured when this row was bound.
                if (selectedFilter == filter) {
                    clickCount++;
                    EventBus.getDefault().post(new FilterPosition(filter, clickCount));
                } else {
                    // Re-checks VIP status before the lock test, so a purchase made since the last
                    // bind takes effect on this click.
                    refreshVip();

                    if (!filter.isFree() && !isVip) {
                        AnalyticsHelper.reportEvent(activity, "pro_introduction", "从滤镜");
                        PaymentActivity.launch(activity,"从滤镜");
                    } else {
                        selectedFilter = filter;
                        // Redraws the old row before moving selectedPosition and then the new one,
                        // so one loses and the other gains the enlarged layout.
                        notifyItemChanged(selectedPosition);

                        selectedPosition = position;
                        notifyItemChanged(selectedPosition);
                        clickCount = 1;
                        EventBus.getDefault().post(new FilterSelection(filter, false));
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return filters != null ? filters.size() : 0;
    }

    /**
     * Replaces the list reference and redraws everything; a null list gives a count of 0.
     */
    public void setFilters(List<FilterInfo> filters) {
        this.filters = filters;
        notifyDataSetChanged();
    }

    /**
     * Opens filters/thumbnail/<name>.png from the app assets; an IOException is printed and null
     * is returned, leaving the thumbnail empty.
     */
    private Drawable loadThumbnail(String imageName) {
        InputStream inputStream = null;
        try {
            inputStream = activity.getAssets().open("filters/thumbnail/" + imageName + ".png");
            Drawable drawable = Drawable.createFromStream(inputStream, null);
            inputStream.close();
            return drawable;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    static final class FilterViewHolder extends RecyclerView.ViewHolder {
        RoundFrameLayout frame;
        RelativeLayout container;
        ImageView thumbnail;
        TextView nameText;
        ImageView lockIcon;
        ImageView badge;

        FilterViewHolder(View itemView) {
            super(itemView);
            frame = (RoundFrameLayout) itemView.findViewById(R.id.ei);
            container = (RelativeLayout) itemView.findViewById(R.id.b4);
            thumbnail = (ImageView) itemView.findViewById(R.id.db);
            nameText = (TextView) itemView.findViewById(R.id.ig);
            lockIcon = (ImageView) itemView.findViewById(R.id.di);
            badge = (ImageView) itemView.findViewById(R.id.dc);
        }
    }
}
