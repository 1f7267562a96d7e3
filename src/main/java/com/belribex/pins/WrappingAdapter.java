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
        this.wrapped.ʻ(new DelegatingDataObserver());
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
    public final void ʻ(RecyclerView.AdapterDataObserver observer) {
        wrapped.ʻ(observer);
    }

    @Override
    public final void ʼ(RecyclerView.AdapterDataObserver observer) {
        wrapped.ʼ(observer);
    }

    @Override
    public void ʻ(RecyclerView recyclerView) {
        wrapped.ʻ(recyclerView);
    }

    private class DelegatingDataObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            WrappingAdapter.this.ʻ.ʻ();
        }

        @Override
        public void ʻ(int positionStart, int itemCount) {
            WrappingAdapter.this.ʻ(positionStart, itemCount);
        }

        @Override
        public void ʽ(int fromPosition, int toPosition) {
            WrappingAdapter.this.ʼ(fromPosition, toPosition);
        }

        @Override
        public void ʾ(int positionStart, int itemCount) {
            WrappingAdapter.this.ʽ(positionStart, itemCount);
        }
    }
}
