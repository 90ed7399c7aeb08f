/*
 * Grid layout manager adapted to the list interface. setRecyclerAdapter installs a footer-aware
 * span lookup. Single first and last positions come from the grid's own finders, and the array
 * variants are not used. Layout errors with an index out of range are caught so a layout pass does
 * not crash.
 */
package com.zenrelio.widgets.pullrecyclerview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.zenrelio.widgets.pullrecyclerview.BaseRecyclerAdapter;
import com.zenrelio.widgets.pullrecyclerview.FooterSpanSizeLookup;

/**
 * 表格布局管理类
 */
public class XGridLayoutManager extends GridLayoutManager implements ILayoutManager {
    public XGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public XGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public XGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * 获取当前显示的第一个itempos
     */
    @Override
    public int getFirstVisibleItemPosition() {
        return findFirstVisibleItemPosition();
    }

    /**
     * @return 获取当前显示的最后一个itempos
     */
    @Override
    public int getLastVisibleItemPosition() {
        return findLastVisibleItemPosition();
    }

    @Override
    public int[] getFirstVisibleItemPositions(int[] firstVisiblePos) {
        // A grid has one first and one last position, so both array variants return an empty array
        // and ignore the argument.
        return new int[0];
    }

    @Override
    public int[] getLastVisibleItemPositions(int[] lastVisiblePos) {
        return new int[0];
    }

    @Override
    public void setRecyclerAdapter(BaseRecyclerAdapter adapter) {
        // The lookup receives the span count current at this call, so the span count should be set
        // before the adapter is attached.
        setSpanSizeLookup(new FooterSpanSizeLookup(adapter, getSpanCount()));
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isScrollToFooter(int footerSize) {
        // Example: with footerSize 20 and 3 spans, this is true once the last visible position is
        // 17 or more.
        return findLastVisibleItemPosition() >= footerSize - getSpanCount();
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return this;
    }
}
