/*
 * Text view that loads a script font from the app assets and applies it as its typeface in every
 * constructor; the stored context is kept only to reach those assets.
 */
package com.welbevo.smart.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class DLTextViewFBSD extends TextView {

	private Context context;

	public DLTextViewFBSD(Context context) {
		super(context);
		this.context = context;
		applyFont();
	}

	public DLTextViewFBSD(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		applyFont();
	}

	public DLTextViewFBSD(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		applyFont();
	}

	/**
	 * The font is read from assets again for each new instance, and a missing asset makes
	 * createFromAsset throw during construction.
	 */
	private void applyFont() {
		setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/Forever_Brush_Script_Demo.ttf"));
	}
}
