/*
 * Lays out equal-width pages on one horizontal line, driven by a single pixel offset: page i's
 * centre sits i * getInterval() - offset away from the list's centre. Layout and every scroll step
 * scrap all views and call fill(), which places only pages near the viewport and passes each one
 * its signed distance in pages to transformItem. Subclasses shape pages through measureItem and
 * transformItem.
 */
package com.belribex.pins.ui.custom;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 横向翻页的 LayoutManager：当前页居中，左右各露出相邻的页；
 * 停止滚动时 PagerSnapScrollListener 用 findSnapOffset() 把最近的一页滚到中间。
 */
public class ViewPagerLayoutManager extends RecyclerView.LayoutManager {

    public interface ScrollStateListener {
        void onPageSelected(int position);
    }

    public ScrollStateListener scrollStateListener;

    // 相邻两页之间的间距
    protected int itemSpace;
    protected int itemWidth;
    protected int itemHeight;
    // 已滚动的距离，0 表示第 0 页居中
    protected int offset;
    private int pendingPosition = RecyclerView.NO_POSITION;

    public ViewPagerLayoutManager(int itemSpace) {
        this.itemSpace = itemSpace;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    protected void measureItem(View child) {
        measureChildWithMargins(child, 0, 0);
    }

    // distance：离中间的页数（带符号）
    protected void transformItem(View child, float distance) {
    }

    protected int getInterval() {
        return itemWidth + itemSpace;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offset = 0;
            return;
        }
        detachAndScrapAttachedViews(recycler);
        // Only position 0 is measured for sizing, so every page is assumed to share its width and
        // height.
        View scrap = recycler.getViewForPosition(0);
        measureItem(scrap);
        itemWidth = getDecoratedMeasuredWidth(scrap);
        itemHeight = getDecoratedMeasuredHeight(scrap);
        recycler.recycleView(scrap);

        // scrollToPosition only records the page; it becomes an offset here once itemWidth is
        // known, and the clamp below keeps it in range.
        if (pendingPosition != RecyclerView.NO_POSITION) {
            offset = pendingPosition * getInterval();
            pendingPosition = RecyclerView.NO_POSITION;
        }
        offset = Math.max(0, Math.min(offset, getMaxOffset(state.getItemCount())));
        fill(recycler, state);
    }

    private int getMaxOffset(int itemCount) {
        // With 5 pages and interval 820, the last page is centred at offset 3280.
        return Math.max(0, (itemCount - 1) * getInterval());
    }

    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int interval = getInterval();
        if (interval <= 0) {
            return;
        }
        int itemCount = state.getItemCount();
        int left = getPaddingLeft();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int centerX = left + width / 2;
        int reach = width / 2 + itemWidth / 2;
        // Example: width 1000, itemWidth 800, interval 820, so reach 900; at offset 1640 this
        // gives first 0 and last 4, capped by the item count.
        int first = Math.max(0, (offset - reach) / interval);
        int last = Math.min(itemCount - 1, (offset + reach) / interval + 1);
        for (int i = first; i <= last; i++) {
            int distance = i * interval - offset;
            // Pages whose centre is at least reach + interval away are skipped even though they
            // fall in the index range.
            if (Math.abs(distance) >= reach + interval) {
                continue;
            }
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureItem(child);
            int childLeft = centerX + distance - itemWidth / 2;
            int childTop = getPaddingTop() + (height - itemHeight) / 2;
            layoutDecoratedWithMargins(child, childLeft, childTop, childLeft + itemWidth, childTop + itemHeight);
            transformItem(child, distance / (float) interval);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dx == 0) {
            return 0;
        }
        int target = Math.max(0, Math.min(offset + dx, getMaxOffset(state.getItemCount())));
        // Returning less than dx at either end tells RecyclerView the scroll hit an edge.
        int consumed = target - offset;
        offset = target;
        detachAndScrapAttachedViews(recycler);
        fill(recycler, state);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        pendingPosition = position;
        requestLayout();
    }

    // the hidden framework RecyclerView is the type the framework calls this with
    @Override
    public void smoothScrollToPosition(com.android.internal.widget.RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Scrolls by the pixel gap between the target page's offset and the current one: page 3
        // with interval 820 from offset 1000 moves 1460.
        recyclerView.smoothScrollBy(position * getInterval() - offset, 0);
    }

    public int getCurrentPosition() {
        int interval = getInterval();
        if (interval <= 0 || getItemCount() == 0) {
            return 0;
        }
        // Rounds to the nearest page: offset 1230 over 820 is 1.5, which rounds to page 2.
        int position = Math.round(offset / (float) interval);
        return Math.max(0, Math.min(position, getItemCount() - 1));
    }

    // 把最近一页滚到中间还需滚动的距离
    public int findSnapOffset() {
        // For offset 1230 and interval 820 this is 2 * 820 - 1230 = 410, positive to scroll
        // forward.
        return getCurrentPosition() * getInterval() - offset;
    }

    public void notifyPageSettled() {
        // scrollStateListener is read without a null check, so it must be set before this is
        // called.
        scrollStateListener.onPageSelected(getCurrentPosition());
    }
}
