/*
 * Pages a list of ready-made views. Each page adds its view to the container, returns that view as
 * the page's key, and removes it again when the page is destroyed.
 */
package com.welbevo.smart.adapters.common;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明: ViewPager适配器
 */
public class ViewPagerAdapter extends PagerAdapter {
	/**
	 * Replaced by the constructor's list when one is given. addView then appends to that same
	 * list.
	 */
	private List<View> views = new ArrayList<>();  //要滑动的界面集合
	
	public ViewPagerAdapter() {

	}
	
	public ViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	public void addView(View view) {
		views.add(view);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		// The view itself is the key object, which is why isViewFromObject can compare by
		// identity.
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes by position and ignores the key object. Both give the same view while the list
		// is not reordered.
		container.removeView(views.get(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
