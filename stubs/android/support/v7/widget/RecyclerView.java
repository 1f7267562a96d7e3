// Stand-in for android.support.v7.widget.RecyclerView (support library recyclerview-v7),
// built on the framework's hidden copy com.android.internal.widget.RecyclerView.
// Nested types whose callbacks take a RecyclerView are declared here with bridges, so that
// overrides written with this type as parameter are called.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RecyclerView extends com.android.internal.widget.RecyclerView {

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract static class ViewHolder extends com.android.internal.widget.RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> extends com.android.internal.widget.RecyclerView.Adapter<VH> {

        @Override
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        @Override
        public abstract void onBindViewHolder(VH holder, int position);

        @Override
        public boolean onFailedToRecycleView(VH holder) {
            return super.onFailedToRecycleView(holder);
        }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        @Override
        public final void onAttachedToRecyclerView(com.android.internal.widget.RecyclerView recyclerView) {
            onAttachedToRecyclerView((RecyclerView) recyclerView);
        }
    }

    public abstract static class ItemDecoration extends com.android.internal.widget.RecyclerView.ItemDecoration {

        public void onDraw(Canvas c, RecyclerView parent) {
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }

        /**
         * Only the framework's three-argument onDraw is bridged, and it goes to the two-argument
         * one. An override of onDraw(Canvas, RecyclerView, State) or onDrawOver written with this
         * RecyclerView type is a separate overload that is never called, whereas the support
         * library calls both.
         */
        @Override
        public final void onDraw(Canvas c, com.android.internal.widget.RecyclerView parent, State state) {
            onDraw(c, (RecyclerView) parent);
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, com.android.internal.widget.RecyclerView parent, State state) {
            getItemOffsets(outRect, view, (RecyclerView) parent, state);
        }
    }

    public abstract static class OnScrollListener extends com.android.internal.widget.RecyclerView.OnScrollListener {

        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public final void onScrollStateChanged(com.android.internal.widget.RecyclerView recyclerView, int newState) {
            onScrollStateChanged((RecyclerView) recyclerView, newState);
        }

        @Override
        public final void onScrolled(com.android.internal.widget.RecyclerView recyclerView, int dx, int dy) {
            onScrolled((RecyclerView) recyclerView, dx, dy);
        }
    }
}
