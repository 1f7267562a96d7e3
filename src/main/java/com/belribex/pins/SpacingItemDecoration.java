/*
 * Adds gaps between RecyclerView items. In a grid, each item gets spacing on top and a share of
 * the horizontal spacing that keeps every column equally wide. In a linear list, every item but
 * the first gets the spacing on its left.
 */
package com.belribex.pins;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration
{

    /**
     * 间隔
     */
    private int spacing;

    /**
     * 列数
     */
    private int spanCount;

    public SpacingItemDecoration(int spacing, int spanCount)
    {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {

        int position = parent.getChildAdapterPosition(view);
        // Grid is tested first because GridLayoutManager extends LinearLayoutManager.
        if (parent.getLayoutManager() instanceof GridLayoutManager)
        {
            int column = position % this.spanCount;

            // With spacing 30 and 3 columns, left and right come out as 0 and 20, 10 and 10, then
            // 20 and 0.
            outRect.left = this.spacing * column / this.spanCount;
            outRect.right = this.spacing - (column + 1) * this.spacing / this.spanCount;
            outRect.top = this.spacing;

        }
        else if (parent.getLayoutManager() instanceof LinearLayoutManager)
        {
            if (position != 0)
            {
                outRect.left = this.spacing;
            }
            else
            {
                outRect.left = 0;
            }
        }
    }

}
