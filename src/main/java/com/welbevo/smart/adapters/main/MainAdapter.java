/*
 * Supplies pager pages from a list of BaseFragment instances filled through addFragment. Page
 * position i is list index i, and the page count is the list size. Fragments should be added
 * before the pager first asks for its count. updateFragments asks every held fragment to reload,
 * in list order.
 */
package com.welbevo.smart.adapters.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welbevo.smart.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Description FragmentPagerAdapter 用于接收各个Fragment
 * </p>
 */
public class MainAdapter extends FragmentPagerAdapter {

    private final List<BaseFragment> fragments = new ArrayList<BaseFragment>();

    public MainAdapter(FragmentManager fm) {
        super(fm);
    }

    // 将BaseFragment加入队列中
    public void addFragment(BaseFragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int arg0) {
        // An index outside 0..size-1 throws IndexOutOfBoundsException.
        return fragments.get(arg0);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void updateFragments() {
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).refreshData();
        }
    }
}
