/*
 * Wraps another RecyclerView adapter and hands view creation, binding, counts, view types, ids,
 * recycle failures and attachment straight to it, position for position. Observer registration is
 * forwarded to the wrapped adapter too. The constructor also puts a private observer on the
 * wrapped adapter that repeats its change notifications from this adapter. Methods left non-final
 * let a subclass change how items are created, bound, counted or typed. The methods marked final
 * always delegate.
 */
package com.belribex.pins;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 *
 * RecyclerView.Adapter 基类重写
 */
public class WrappingAdapter extends RecyclerView.Adapter {
    protected final RecyclerView.Adapter wrapped;

    public WrappingAdapter(RecyclerView.Adapter wrapped) {
        this.wrapped = wrapped;
        // wrapped must be non-null, because it is used here right away. From this point on, every
        // change it reports triggers a matching notify call on this adapter.
        this.wrapped.registerAdapterDataObserver(new DelegatingDataObserver());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        wrapped.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return wrapped.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    public final RecyclerView.Adapter getWrapped() {
        return wrapped;
    }

    @Override
    public final long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public final boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return wrapped.onFailedToRecycleView(holder);
    }

    @Override
    public final void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        wrapped.registerAdapterDataObserver(observer);
    }

    @Override
    public final void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        wrapped.unregisterAdapterDataObserver(observer);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        wrapped.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Each overridden callback repeats the same range on the outer adapter; for example, an insert
     * of 3 items at position 5 becomes notifyItemRangeInserted(5, 3).
     */
    private class DelegatingDataObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            WrappingAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            WrappingAdapter.this.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            WrappingAdapter.this.notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            WrappingAdapter.this.notifyItemRangeRemoved(positionStart, itemCount);
        }
    }
}
