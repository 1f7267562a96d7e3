/*
 * Shows a horizontal list of filters loaded from assets, plus an intensity seek bar, and keeps the
 * two in step through EventBus while the fragment is started. A FilterPosition event decides
 * whether the seek bar is visible. A FilterSelection event moves the bar to the filter's
 * intensity, remembers the filter, updates the highlighted index used by the spacing decoration,
 * and notifies FilterListener. Releasing the seek bar writes the new intensity into the remembered
 * filter and posts a FilterSelection flagged as an intensity change, which comes back to this
 * fragment's own subscriber.
 */
package com.belribex.pins;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.cameras.pintucam.R;
import com.belribex.entity.FilterInfo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FilterPanelFragment extends BaseFragment {
    SeekBar intensitySeekBar;
    RecyclerView filterList;
    FilterAdapter filterAdapter;
    FilterListener listener;
    private FilterInfo selectedFilter;
    private SeekBarTip intensityTip;
    private int selectedTopMargin;
    private int topMargin;
    private int leftMargin;
    private SpacingDecoration spacingDecoration;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(com.cameras.pintucam.R.layout.b1, viewGroup, false);
        initViews(view);
        initData();
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Registering only between onStart and onStop means events posted while the fragment is
        // stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected final void initViews(View view) {
        this.intensitySeekBar = (SeekBar) view.findViewById(R.id.gw);
        this.filterList = (RecyclerView) view.findViewById(R.id.g7);
        // The adapter is created here because initData fills it and reads its selectedPosition.
        this.filterAdapter = new FilterAdapter(getActivity());
        this.filterList.setAdapter(this.filterAdapter);
        this.filterList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        this.filterList.setItemAnimator(null);
        this.intensityTip = new SeekBarTip();
    }

    @Override
    protected final void initData() {
        List<FilterInfo> filters = FilterLoader.loadFilterList(getActivity(), "filters/files", "filters.wf");
        this.filterAdapter.setFilters(filters);
        // The selected item gets a smaller top offset than the others (4dp versus 16dp). The
        // negative left offset pulls each item after the first toward its neighbour, so the items
        // overlap.
        this.selectedTopMargin = DensityUtil.dpToPx(getActivity(), 4.0f);
        this.topMargin = DensityUtil.dpToPx(getActivity(), 16.0f);
        this.leftMargin = DensityUtil.dpToPx(getActivity(), -5.5f);
        // The decoration copies the adapter's selected position once here, and syncSelectedIndex
        // updates it on each selection.
        this.spacingDecoration = new SpacingDecoration(this.selectedTopMargin, this.topMargin, this.leftMargin, this.filterAdapter.selectedPosition);
        this.filterList.addItemDecoration(this.spacingDecoration);
        this.intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                FilterPanelFragment.this.intensityTip.updateTip(seekBar, progress);
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
                FilterPanelFragment.this.intensityTip.showTip(seekBar);
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
                FilterPanelFragment.this.intensityTip.hideTip();
                // Example: progress 75 becomes an intensity of 0.75.
                float progress = ((float) seekBar.getProgress()) / 100.0f;
                // Before any filter has been selected, releasing the bar only hides the tip.
                if (FilterPanelFragment.this.selectedFilter != null) {
                    FilterPanelFragment.this.selectedFilter.setLutIntensity(progress);
                    // The true flag keeps the bar visible when this event comes back to
                    // onMessageEvent(FilterSelection).
                    EventBus.getDefault().post(new FilterSelection(FilterPanelFragment.this.selectedFilter, true));
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FilterPosition event) {
        // Example: clickCount 2 on a filter with index 3 shows the bar, while clickCount 1, or any
        // count on index 1, hides it. INVISIBLE keeps the bar's space in the layout.
        if (event.clickCount % 2 == 0 && event.filter.getIndex() != 1) {
            this.intensitySeekBar.setVisibility(View.VISIBLE);
        } else {
            this.intensitySeekBar.setVisibility(View.INVISIBLE);
        }
    }

    private void syncSelectedIndex() {
        // The decoration reads this value the next time it computes item offsets.
        this.spacingDecoration.selectedIndex = this.filterAdapter.selectedPosition;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FilterSelection filterSelection) {
        FilterInfo filter = filterSelection.filter;
        // Example: an intensity of 0.6 moves the bar to 60. A programmatic setProgress is not a
        // touch, so onStopTrackingTouch is not re-entered here.
        this.intensitySeekBar.setProgress((int) (filter.getLutIntensity() * 100.0f));
        // Selections made from the list hide the bar. Only the seek bar's own post leaves the
        // bar's visibility as it was.
        if (!filterSelection.intensityChanged) {
            this.intensitySeekBar.setVisibility(View.INVISIBLE);
        }
        this.selectedFilter = filter;
        syncSelectedIndex();
        if (this.listener != null) {
            this.listener.onFilterSelected(filterSelection.filter);
        }
    }

    public interface FilterListener {
        void onFilterSelected(FilterInfo filterInfo);
    }

    public final class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int selectedTop;
        private int normalTop;
        private int leftOffset;
        int selectedIndex;

        public SpacingDecoration(int selectedTop, int normalTop, int leftOffset, int selectedIndex) {
            this.selectedTop = selectedTop;
            this.normalTop = normalTop;
            this.leftOffset = leftOffset;
            this.selectedIndex = selectedIndex;
        }

        @Override
        public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
            // The position comes from the adapter, so it is compared on the same scale as the
            // adapter's selectedPosition.
            int position = recyclerView.getChildAdapterPosition(view);
            // The selected item uses its own top offset
            if (position == this.selectedIndex) {
                rect.top = this.selectedTop;
            } else {
                rect.top = this.normalTop;
            }

            // The first item gets no left offset, so the list starts flush with its edge.
            if (position != 0) {
                rect.left = this.leftOffset;
            } else {
                rect.left = 0;
            }
        }
    }
}
