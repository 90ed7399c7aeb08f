/*
 * Staggered grid manager adapted to the list interface. Staggered layouts have one last position
 * per span, so the array methods carry the real positions, while the single-position methods
 * always return 0. Footer reach is judged from the largest last visible position across all spans.
 * Layout errors with an index out of range are caught and printed.
 */
package com.zenrelio.widgets.pullrecyclerview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

import com.zenrelio.widgets.pullrecyclerview.BaseRecyclerAdapter;

public class XStaggeredGridLayoutManager extends StaggeredGridLayoutManager implements ILayoutManager {
    public XStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    public XStaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * No span lookup is installed here, so the adapter is not used.
     */
    @Override
    public void setRecyclerAdapter(BaseRecyclerAdapter adapter) {

    }

    @Override
    public int getFirstVisibleItemPosition() {
        return 0;
    }

    @Override
    public int getLastVisibleItemPosition() {
        return 0;
    }


    @Override
    public int[] getFirstVisibleItemPositions(int[] firstVisiblePos) {
        return findFirstVisibleItemPositions(firstVisiblePos);
    }

    @Override
    public int[] getLastVisibleItemPositions(int[] lastVisiblePos) {
        return findLastVisibleItemPositions(lastVisiblePos);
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
        // One slot per span, which findLastVisibleItemPositions fills in place.
        int[] currentEnd = new int[getSpanCount()];
        findLastVisibleItemPositions(currentEnd);
        // Example: with 2 spans ending at 18 and 19 and footerSize 20, the max is 19, which equals
        // 19, so this returns true. The test is exact equality, unlike the grid's
        // greater-or-equal.
        return (findMax(currentEnd) == footerSize - 1);
    }


    /**
     * Reads index 0 first, so the array must have at least one element.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max)
                max = value;
        }
        return max;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return this;
    }
}
