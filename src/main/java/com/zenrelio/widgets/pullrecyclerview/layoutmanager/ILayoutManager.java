/*
 * Lets a pull list query visible positions and footer reach without knowing whether a grid or
 * staggered layout is used. The single-position methods serve grids; the array methods serve
 * staggered layouts.
 */
package com.zenrelio.widgets.pullrecyclerview.layoutmanager;

import android.support.v7.widget.RecyclerView;

import com.zenrelio.widgets.pullrecyclerview.BaseRecyclerAdapter;

/**
 * 封装layoutmanger做获取可见item位置、是否滑到底部的功能
 */
public interface ILayoutManager {

    /**
     * 获取当前显示的第一个itempos
     */
    int getFirstVisibleItemPosition();

    /**
     * 获取当前显示的第一个itempos
     */
    int[] getFirstVisibleItemPositions(int[] firstVisiblePos);

    int getLastVisibleItemPosition();

    /**
     * Fills one last visible position per span.
     */
    int[] getLastVisibleItemPositions(int[] lastVisiblePos);

    /**
     * @return 获取layoutmanger
     */
    RecyclerView.LayoutManager getLayoutManager();

    /**
     * 是否滑到尾部
     */
    boolean isScrollToFooter(int footerSize);

    /**
     * 为layoutManager设置adapter
     */
    void setRecyclerAdapter(BaseRecyclerAdapter adapter);

}
