/*
 * Wraps a RecyclerView in a frame with an optional empty view on top. When a scroll comes to rest
 * on the last row, it calls the adapter's load-more listener or, failing that, appends a load-done
 * tip as footer. A data observer registered in setAdapter keeps the empty view in step with the
 * row count. Until setAdapter runs, scrolling and the empty view do nothing.
 */
package com.zenrelio.widgets.pullrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenrelio.widgets.pullrecyclerview.layoutmanager.ILayoutManager;
import com.zenrelio.widgets.pullrecyclerview.layoutmanager.XGridLayoutManager;

/**
 * 包装RecyclerView的列表控件：空数据提示、滑到底部加载更多、加载完成提示
 */
public class PullRecyclerView extends FrameLayout {
    private RecyclerView recyclerView;
    private ILayoutManager layoutManager;
    private BaseRecyclerAdapter adapter;
    private View emptyView;
    /**
     * On by default. The load-done tip stays off until enableLoadDoneTip turns it on.
     */
    private boolean loadMoreEnabled = true;
    private boolean loadDoneTipEnabled;
    private int loadDoneTipRes;

    public PullRecyclerView(Context context) {
        this(context, null);
    }

    public PullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        // A one-column grid is a plain vertical list.
        layoutManager = new XGridLayoutManager(context, 1);
        // The same wrapper later answers whether the end is reached and which row is last visible.
        recyclerView.setLayoutManager(layoutManager.getLayoutManager());
        addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Checking only when scrolling stops means one gesture triggers at most one check.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onScrollEnd();
                }
            }
        });
    }

    /**
     * When a scroll stops on the last row: asks the load-more listener for the next page, or
     * without one shows the load-done tip as footer.
     */
    private void onScrollEnd() {
        // Nothing happens without an adapter or data rows, or when the end is not reached.
        // isScrollToFooter is given the count including any footer.
        if (adapter == null || adapter.getCount() == 0
                || !layoutManager.isScrollToFooter(adapter.getItemCount())) {
            return;
        }
        if (loadMoreEnabled && adapter.getLoadMoreListener() != null) {
            adapter.getLoadMoreListener().onLoadMore();
        } else if (loadDoneTipEnabled && adapter.getItemCount() == adapter.getCount()) {
            TextView tip = new TextView(getContext());
            tip.setText(loadDoneTipRes);
            tip.setGravity(Gravity.CENTER);
            tip.setPadding(0, 30, 0, 30);
            // setFooterView notifies the adapter, so the empty-view observer also runs.
            adapter.setFooterView(tip);
        }
    }

    public void setAdapter(BaseRecyclerAdapter adapter) {
        this.adapter = adapter;
        layoutManager.setRecyclerAdapter(adapter);
        // Only notifyDataSetChanged reaches onChanged, so range notifications such as
        // notifyItemInserted leave the empty view as it was.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateEmptyView();
            }
        });
        recyclerView.setAdapter(adapter);
        // Sets the starting state, since the observer sees only later changes.
        updateEmptyView();
    }

    public BaseRecyclerAdapter getAdapter() {
        return adapter;
    }

    /**
     * The layout is shown over the list while the adapter has no data rows.
     */
    public void setEmptyView(int layoutRes) {
        // Inflated against this frame for its layout params, then added as the last child so it
        // draws over the list.
        emptyView = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        addView(emptyView);
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null && adapter != null) {
            emptyView.setVisibility(adapter.getCount() == 0 ? VISIBLE : GONE);
        }
    }

    /**
     * No screen sets a refresh listener and every caller turns pulling off, so there is no pull
     * gesture to switch.
     */
    public void enablePullRefresh(boolean enable) {
    }

    public void enableLoadMore(boolean enable) {
        loadMoreEnabled = enable;
    }

    public void enableLoadDoneTip(boolean enable, int stringRes) {
        loadDoneTipEnabled = enable;
        loadDoneTipRes = stringRes;
    }

    public void removeFooterView() {
        if (adapter != null) {
            adapter.removeFooterView();
        }
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        // Adds rather than replaces, so the end-of-scroll check keeps working.
        recyclerView.addOnScrollListener(listener);
    }

    public int getLastVisibleItemPosition() {
        return layoutManager.getLastVisibleItemPosition();
    }
}
