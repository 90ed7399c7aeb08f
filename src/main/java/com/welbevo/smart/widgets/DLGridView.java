/*
 * Grid view that reports the full height of its content, so every row is shown at once inside a
 * scrolling parent instead of scrolling on its own.
 */
package com.welbevo.smart.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class DLGridView extends GridView {

	public DLGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	 // 以最大高度测量，使全部条目都展开显示
	 @Override
	    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        // The shift by two keeps the size clear of the two high bits a MeasureSpec uses for
	        // its mode.
	        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
	        super.onMeasure(widthMeasureSpec, expandSpec);
	    }

}
