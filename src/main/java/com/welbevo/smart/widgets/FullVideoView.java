/*
 * Video view that sizes itself to the space its parent offers rather than to the video's aspect
 * ratio, so the picture may be stretched.
 */
package com.welbevo.smart.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FullVideoView extends VideoView {
	public FullVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FullVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FullVideoView(Context context) {
		super(context);
	}

	/**
	 * getDefaultSize with 0 gives the spec size for AT_MOST and EXACTLY, and 0 when the parent
	 * leaves a dimension UNSPECIFIED.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		 // 填满父容器给出的全部空间
		 setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
		 getDefaultSize(0, heightMeasureSpec));
	}
}
