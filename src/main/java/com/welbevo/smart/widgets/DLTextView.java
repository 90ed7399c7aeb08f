/*
 * Text view that loads one font file from the app assets and sets it as its typeface in each
 * constructor; the stored context serves only to reach those assets.
 */
package com.welbevo.smart.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class DLTextView extends TextView{  
	private Context context;

	public DLTextView(Context context) {
		super(context);
		this.context = context;
		applyFont();
	}

	public DLTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		applyFont();
	}

	public DLTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		applyFont();
	}

	/**
	 * Typeface.createFromAsset throws if the asset path does not exist, so a missing font file
	 * fails view creation.
	 */
	private void applyFont() {
		setTypeface(Typeface.createFromAsset(context.getAssets(),
				"fonts/BEBAS___.ttf"));
	}
}
