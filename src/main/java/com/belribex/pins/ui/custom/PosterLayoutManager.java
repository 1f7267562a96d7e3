/*
 * Gives ViewPagerLayoutManager its page size and zoom by overriding its two hooks, measureItem and
 * transformItem, which the base calls for every laid-out page.
 */
package com.belribex.pins.ui.custom;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 海报轮播：每页宽度 = 列表宽度 - 2 * (itemSpace + peekWidth)，左右相邻的海报各露出 peekWidth；
 * 居中的海报放大到 centerScale 倍，离开中间一页时恢复原大小。
 */
public class PosterLayoutManager extends ViewPagerLayoutManager {

    private int peekWidth;
    private float centerScale;

    public PosterLayoutManager(int itemSpace, int peekWidth) {
        this(itemSpace, peekWidth, 1.0f);
    }

    public PosterLayoutManager(int itemSpace, int peekWidth, float centerScale) {
        super(itemSpace);
        this.peekWidth = peekWidth;
        this.centerScale = centerScale;
    }

    @Override
    protected void measureItem(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        // For a 1080-wide list, no padding, itemSpace 20 and peekWidth 60: 1080 - 160 = 920;
        // Math.max keeps it from going negative on narrow lists.
        int width = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * (itemSpace + peekWidth));
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = getChildMeasureSpec(getHeight(), getHeightMode(),
                getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height, false);
        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected void transformItem(View child, float distance) {
        // Linear from centerScale at distance 0 to 1 at one page away: with 1.2, distance 0.5
        // gives 1.1, and beyond 1 it stays 1.0.
        float scale = centerScale - (centerScale - 1.0f) * Math.min(1.0f, Math.abs(distance));
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
