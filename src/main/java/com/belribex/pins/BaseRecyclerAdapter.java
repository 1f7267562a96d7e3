/*
 * Base RecyclerView adapter that keeps its own list of items of type T and builds each row as a
 * ViewHolder from a layout picked by integer view type. Subclasses supply their view types through
 * createViewTypes, which the constructor calls before the subclass's own fields are initialized,
 * and fill rows in bindItem. setItems replaces the whole list and redraws every row. Clicks on a
 * bound row go to the public listener with the row's adapter position.
 */
package com.belribex.pins;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础的 适配器
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {
    /**
     * Owned by the adapter: setItems copies the caller's elements into it, so later adds or
     * removes on the caller's list are not seen here.
     */
    private final List<T> items;
    private final LayoutInflater inflater;
    /**
     * Keyed by type number; toSparseArray only accepts keys running 0 to n-1 with no gaps.
     */
    private final SparseArray<ViewType> viewTypes;

    /**
     * Read when a row is bound, so a listener set later only reaches rows bound after that.
     */
    public OnItemClickListener listener;


    public BaseRecyclerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        viewTypes = ViewType.toSparseArray(createViewTypes());
    }

    public abstract ViewType[] createViewTypes();

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Every row reports type 0, so onCreateViewHolder only ever asks for the first ViewType.
        return 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    private ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        ViewType type = viewTypes.get(viewType);
        if (type == null) {
            throw new RuntimeException("Can not find view type: " + viewType);
        }
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only so
        // the layout params resolve against it.
        View rootView = inflater.inflate(type.layoutRes, parent, false);
        return new ViewHolder(rootView, viewType);
    }


    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates this class's ViewHolder.
        bindViewHolder((ViewHolder) holder, position);
    }

    private void bindViewHolder(final ViewHolder holder, int position) {
        bindItem(position, holder.rootView, holder.viewType, items.get(position));
        if (listener != null) {
            // A new listener replaces the previous row's listener on every bind, and it reads the
            // position at click time rather than capturing it.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPos  = holder.getAdapterPosition();
                    int layoutPos  = holder.getLayoutPosition();
                    // The positions differ, or one is NO_POSITION, while an update is pending or
                    // the row is leaving. For example, adapterPos 3 and layoutPos 2 just after an
                    // insert above. Such clicks are logged and dropped.
                    if (layoutPos != RecyclerView.NO_POSITION &&
                            adapterPos != RecyclerView.NO_POSITION &&
                            layoutPos == adapterPos) {
                        listener.onItemClick(adapterPos);
                        return;
                    }
                    Log.e("BaseRecyclerViewAdapter",
                            "RecyclerView onClick: " + adapterPos +
                                    ", " + layoutPos);
                }
            });
        }
    }

    @Override
    public final long getItemId(int position) {
        return super.getItemId(position);
    }

    public abstract void bindItem(int position, View rootView, int viewType, T item);

    public final T getItem(int position) {
        return items.get(position);
    }

    public final void setItems(List<T> data) {
        // With null data, addAll throws after the list has already been cleared.
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int itemPosition);
    }


    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public int viewType;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            rootView = itemView;
            this.viewType = viewType;
        }
    }
}
