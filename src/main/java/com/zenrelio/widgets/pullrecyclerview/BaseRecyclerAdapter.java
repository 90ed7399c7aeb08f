/*
 * Binds a list to one inflated row layout through the subclass's convert, and can append one
 * footer view after the data rows. Data rows use view type 0 and the footer TYPE_FOOTER. isFooter
 * is the single test that item count, view type, binding and FooterSpanSizeLookup share. Row
 * clicks go to one listener, while the load-more listener is only stored here for PullRecyclerView
 * to call.
 */
package com.zenrelio.widgets.pullrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 通用列表适配器：一种行布局，数据行之后可带一个footer
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int TYPE_FOOTER = 1;

    protected Context mContext;
    private int layoutId;
    private List data;
    private View footerView;
    private OnRecyclerItemClickListener itemClickListener;
    private OnLoadMoreListener loadMoreListener;

    /**
     * The list is kept by reference, so callers change it and then call notifyDataSetChanged.
     */
    public BaseRecyclerAdapter(Context context, int layoutId, List data) {
        this.mContext = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    /**
     * Called for data rows only, with the item at the row's position.
     */
    protected abstract void convert(BaseViewHolder holder, Object item);

    /**
     * 数据条数，不含footer
     */
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemCount() {
        // Ten data rows plus a footer give 11.
        return getCount() + (footerView == null ? 0 : 1);
    }

    public boolean isFooter(int position) {
        // The footer always sits at position getCount(), so with 10 rows it is at 10.
        return footerView != null && position == getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? TYPE_FOOTER : 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new BaseViewHolder(footerView);
        }
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        if (isFooter(position)) {
            // The footer view is filled by whoever built it, so there is nothing to bind.
            return;
        }
        convert(holder, data.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position is read when the click happens, so a row moved since binding
                    // reports where it is now. With no listener set, the click does nothing.
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        // Refreshes everything, because the item count changes by one.
        notifyDataSetChanged();
    }

    public void removeFooterView() {
        if (footerView != null) {
            footerView = null;
            notifyDataSetChanged();
        }
    }

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public OnLoadMoreListener getLoadMoreListener() {
        return loadMoreListener;
    }

    public interface OnRecyclerItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
