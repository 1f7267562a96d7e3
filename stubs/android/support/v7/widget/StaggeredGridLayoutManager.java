// Stand-in for android.support.v7.widget.StaggeredGridLayoutManager (support library recyclerview-v7).
// The framework's hidden copy has none: this one lays items out in spanCount columns (rows of
// spanCount items) on top of GridLayoutManager.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class StaggeredGridLayoutManager extends GridLayoutManager {

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        super(null, spanCount, orientation, false);
    }

    // last laid-out item position of each span (column), NO_POSITION for an empty span
    public int[] findLastVisibleItemPositions(int[] into) {
        for (int i = 0; i < into.length; i++) {
            into[i] = RecyclerView.NO_POSITION;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int position = getPosition(child);
            int span = lp.getSpanIndex();
            if (span >= 0 && span < into.length && position > into[span]) {
                into[span] = position;
            }
        }
        return into;
    }

    @Override
    public com.android.internal.widget.RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public com.android.internal.widget.RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public com.android.internal.widget.RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            return new LayoutParams((ViewGroup.MarginLayoutParams) lp);
        }
        return new LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(com.android.internal.widget.RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    public static class LayoutParams extends com.android.internal.widget.GridLayoutManager.LayoutParams {

        boolean fullSpan;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        // a full-span item takes the whole row; HeaderFooterAdapter gives it the span count through
        // the SpanSizeLookup of this (grid based) layout manager
        public void setFullSpan(boolean fullSpan) {
            this.fullSpan = fullSpan;
        }
    }
}
