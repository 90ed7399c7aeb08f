/*
 * Gives the adapter's footer all spanCount columns of a grid and every other item one, so with 3
 * columns the footer fills its row alone.
 */
package com.zenrelio.widgets.pullrecyclerview;

import android.support.v7.widget.GridLayoutManager;

/**
 * 表格布局中footer占满一整行
 */
public class FooterSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private BaseRecyclerAdapter adapter;
    private int spanCount;

    public FooterSpanSizeLookup(BaseRecyclerAdapter adapter, int spanCount) {
        this.adapter = adapter;
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int position) {
        return adapter.isFooter(position) ? spanCount : 1;
    }
}
