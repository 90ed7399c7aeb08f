/*
 * View pager whose swipe paging is off by default; setNoScroll switches touch paging back on or
 * off at any time.
 */
package com.welbevo.smart.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {
	//设置是否能够滑动的标志
	private boolean noScroll = true;

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	/**
	 * Returning false from both touch methods lets touches pass to the page content;
	 * setCurrentItem still changes pages in code.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (noScroll)
			return false;
		else
			return super.onTouchEvent(event);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (noScroll)
			return false;
		else
		return super.onInterceptTouchEvent(event);
	}
}
