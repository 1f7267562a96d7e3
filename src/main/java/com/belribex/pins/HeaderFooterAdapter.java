/*
 * Wraps another RecyclerView adapter and shows an optional header view before its items and an
 * optional footer view after them. Header and footer get the view types -1 and -2, and their
 * holders wrap the stored views as they are. Every other position goes on to the wrapped adapter,
 * shifted down by one when a header is present. Once attached, under GridLayoutManager it makes
 * header and footer fill a whole row. Under StaggeredGridLayoutManager it marks them full span
 * when their holders are created.
 */
package com.belribex.pins;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

public final class HeaderFooterAdapter extends WrappingAdapter
{

    private View                     headerView;
    private View                     footerView;
    /**
     * Kept from attach so onCreateViewHolder knows whether to give full-span staggered params.
     */
    private RecyclerView.LayoutManager layoutManager;

    public HeaderFooterAdapter(RecyclerView.Adapter adapter)
    {

        super(adapter);
    }

    /**
     * A null view removes the footer, since hasFooter tests for null, and the item count drops by
     * one.
     */
    public final void setFooterView(View footerView)
    {

        this.footerView = footerView;
        // notify the wrapped adapter's observers that the data changed
        this.getWrapped().notifyDataSetChanged();
    }

    private void applySpanSizeLookup(RecyclerView.LayoutManager manager)
    {

        if (manager instanceof GridLayoutManager)
        {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
            {

                @Override
                public final int getSpanSize(int position)
                {

                    // Example with 3 spans, a header, a footer and 4 wrapped items: the count is
                    // 6, positions 0 and 5 get 3 spans, and positions 1 to 4 get 1.
                    boolean isHeader = position == 0 && HeaderFooterAdapter.this.hasHeader();
                    boolean isFooter = position ==
                            HeaderFooterAdapter.this.getItemCount() - 1 && HeaderFooterAdapter.this
                            .hasFooter();
                    // header and footer span the whole row
                    return !isFooter && !isHeader ? 1 : gridManager.getSpanCount();
                }
            });
        }
    }

    final boolean hasHeader()
    {

        return this.headerView != null;
    }

    final boolean hasFooter()
    {

        return this.footerView != null;
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView)
    {

        super.onAttachedToRecyclerView(recyclerView);
        this.layoutManager = recyclerView.getLayoutManager();
        this.applySpanSizeLookup(this.layoutManager);
    }

    @Override
    public final int getItemCount()
    {

        return super.getItemCount() + (this.hasHeader() ? 1 : 0) +
                (this.hasFooter() ? 1 : 0);
    }

    @Override
    public final int getItemViewType(int position)
    {

        // The wrapped adapter should not use -1 or -2 as its own types. Otherwise
        // onCreateViewHolder would hand out the header or footer view for them whenever that view
        // is set.
        return this.hasHeader() && position == 0 ? -1 : (this.hasFooter() &&
                position == this.getItemCount() - 1 ? -2 : super.getItemViewType(
                this.hasHeader() ? position - 1 : position));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        View view = null;
        if (viewType == -1)
        {
            view = this.headerView;
        }
        else if (viewType == -2)
        {
            view = this.footerView;
        }

        if (view != null)
        {
            if (this.layoutManager instanceof StaggeredGridLayoutManager)
            {
                StaggeredGridLayoutManager.LayoutParams staggeredParams;
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if (layoutParams != null)
                {
                    staggeredParams = new StaggeredGridLayoutManager.LayoutParams(layoutParams.width,
                            layoutParams.height);
                }
                else
                {
                    staggeredParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // Full span makes the view cross every column instead of sitting in one.
                staggeredParams.setFullSpan(true);
                view.setLayoutParams(staggeredParams);
            }
            return new RecyclerView.ViewHolder(view)
            {
            };
        }
        else
        {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {

        // Header and footer show their views as given, so they are not bound.
        if (this.getItemViewType(position) == -1 || this.getItemViewType(position) == -2)
        {
            return;
        }

        super.onBindViewHolder(holder, this.hasHeader() ? position - 1 : position);
    }
}
