// Stand-in for magicindicator's common navigator (CommonNavigator), under the app's renamed name: a horizontal
// row of the adapter's titles with the adapter's indicator drawn over it. In adjust mode the titles share the
// width equally; otherwise each is as wide as its text and the row scrolls to keep the current title centred.
// setAdjustMode takes effect when the titles are next built (setAdapter or the adapter's notifyDataSetChanged).
package com.belribex.pins;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.MagicIndicator;

import java.util.ArrayList;
import java.util.List;

public class PosterNavigator extends FrameLayout implements MagicIndicator.Navigator {

    private final HorizontalScrollView scrollView;
    private final FrameLayout content;
    private final LinearLayout titleRow;
    private View indicatorView;
    private IndicatorLine indicator;
    private NavigatorAdapter adapter;
    private boolean adjustMode;
    private int selectedIndex;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            build();
        }
    };

    public PosterNavigator(Context context) {
        super(context);
        scrollView = new HorizontalScrollView(context);
        scrollView.setFillViewport(true);
        scrollView.setHorizontalScrollBarEnabled(false);
        addView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        content = new FrameLayout(context);
        scrollView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        titleRow = new LinearLayout(context);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(titleRow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    /**
     * A null adapter throws here. So does an adapter whose getIndicator returns null, once build
     * adds that null view. Magicindicator's CommonNavigator accepts both.
     */
    public void setAdapter(NavigatorAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        build();
    }

    private void build() {
        titleRow.removeAllViews();
        if (indicatorView != null) {
            content.removeView(indicatorView);
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            IndicatorTitle title = adapter.getTitleView(getContext(), i);
            LinearLayout.LayoutParams lp = adjustMode
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            titleRow.addView((View) title, lp);
            if (i == selectedIndex) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
        indicator = adapter.getIndicator(getContext());
        indicatorView = (View) indicator;
        content.addView(indicatorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        indicator.onPageScrolled(selectedIndex, 0f);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (indicator == null) {
            return;
        }
        List<Rect> bounds = new ArrayList<Rect>();
        for (int i = 0; i < titleRow.getChildCount(); i++) {
            View title = titleRow.getChildAt(i);
            bounds.add(new Rect(titleRow.getLeft() + title.getLeft(), title.getTop(),
                    titleRow.getLeft() + title.getRight(), title.getBottom()));
        }
        indicator.setTitleBounds(bounds);
        scrollToTitle(selectedIndex, 0f);
    }

    private void scrollToTitle(int position, float positionOffset) {
        if (adjustMode || position >= titleRow.getChildCount()) {
            return;
        }
        View current = titleRow.getChildAt(position);
        View next = titleRow.getChildAt(Math.min(position + 1, titleRow.getChildCount() - 1));
        float currentCenter = (current.getLeft() + current.getRight()) / 2f;
        float nextCenter = (next.getLeft() + next.getRight()) / 2f;
        float center = currentCenter + (nextCenter - currentCenter) * positionOffset;
        scrollView.scrollTo((int) (center - scrollView.getWidth() / 2f), 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (indicator == null) {
            return;
        }
        indicator.onPageScrolled(position, positionOffset);
        for (int i = 0; i < titleRow.getChildCount(); i++) {
            float fraction = i == position ? 1f - positionOffset : (i == position + 1 ? positionOffset : 0f);
            ((IndicatorTitle) titleRow.getChildAt(i)).onScrolled(fraction);
        }
        scrollToTitle(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        // The indicator hears of a selection only through onPageScrolled. CommonNavigator also
        // passes onPageSelected and onPageScrollStateChanged on to its indicator.
        selectedIndex = position;
        int count = titleRow.getChildCount();
        for (int i = 0; i < count; i++) {
            IndicatorTitle title = (IndicatorTitle) titleRow.getChildAt(i);
            if (i == position) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
    }

    /**
     * Scroll state is dropped. CommonNavigator uses it to track which titles are entered and left.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
