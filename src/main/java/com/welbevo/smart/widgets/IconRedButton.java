/*
 * Text view that centers its compound drawable and its text together as one block by rewriting its
 * padding once, on its first layout. setCompoundDrawablesWithIntrinsicBounds records which sides
 * hold drawables and their total size, and wraps a right drawable in a RedDotDrawable. The
 * wrapper's visibility comes from XML attributes or setRedVisible. onLayout then measures the
 * text, works out the offset that centers the block, and moves the dot when drawables sit on both
 * sides.
 */
package com.welbevo.smart.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welbevo.smart.R;

public class IconRedButton extends TextView{

	/**
	 * Wrapper around the right drawable; null until a right drawable is set, and kept by later
	 * calls that pass no right drawable.
	 */
	private RedDotDrawable redDot;

	private int redTopMargin;

	/**
	 * Dot size in pixels; 0 means the wrapper's intrinsic width is used.
	 */
	private int redSize;
	private boolean redVisible;
	/**
	 * Guards onLayout so the centering padding is applied once; it is never cleared in this class,
	 * so later text or drawable changes keep the first padding.
	 */
	private boolean paddingApplied;

	private Rect textBounds;
	/**
	 * Sum of intrinsic widths for side drawables, or the drawable's intrinsic height for top and
	 * bottom modes.
	 */
	private int drawableWidth;

	private static final int DRAWABLE_MODE_NORMAL=0;
	private static final int DRAWABLE_MODE_LEFT_RIGHT=1;
	private static final int DRAWABLE_MODE_LEFT=2;
	private static final int DRAWABLE_MODE_RIGHT=3;
	private static final int DRAWABLE_MODE_TOP=4;
	private static final int DRAWABLE_MODE_BOTTOM=5;
	/**
	 * One of the DRAWABLE_MODE values; the centering code relies on every mode below
	 * DRAWABLE_MODE_TOP being horizontal.
	 */
	private int drawableMode;

	public IconRedButton(Context context) {
		super(context);
		initAttributes(null);
	}

	public IconRedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs);
	}

	public IconRedButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(attrs);
	}

	/**
	 * Can run after the super constructor has already set drawables, so redDot may exist here; if
	 * it does not, setRedVisible does nothing.
	 */
	protected void initAttributes(AttributeSet attrs) {
		if (null == textBounds) {
			textBounds = new Rect();
		}

		// Reads the dot's top margin, its visibility (default true) and its size (default 0).
		redTopMargin = getContext().
				obtainStyledAttributes(attrs, R.styleable.IconRedButton).
				getDimensionPixelSize(R.styleable.IconRedButton_redDotTopMargin, 0);

		redVisible = getContext().
				obtainStyledAttributes(attrs, R.styleable.IconRedButton).
				getBoolean(R.styleable.IconRedButton_redDotVisible, true);

		redSize = getContext().
				obtainStyledAttributes(attrs, R.styleable.IconRedButton).
				getDimensionPixelSize(R.styleable.IconRedButton_redDotSize, 0);

		// Applies the XML visibility to the dot when one already exists.
		setRedVisible(redVisible);
	}

	// 把图标和文字作为一个整体居中
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The super call comes first so getWidth and getHeight hold the laid-out size used for the
		// offset.
		super.onLayout(changed, left, top, right, bottom);

		if (!paddingApplied) {
			// Clears all padding before the offset is computed, so any padding from XML is
			// dropped.
			setPadding(0, 0, 0, 0);
			String content=getText().toString();

			// textBounds is relative to the baseline, so its top is usually negative.
			getPaint().getTextBounds(content, 0, content.length(), textBounds);

			int screenTextWidth=0;
			int drawableNum=0;
			float textHeight=0;
			float drawnWidth=0;
			int offset=0;
			int redPadding=0;
			int redWidth=0;
			int redHeight=0;
			int drawablePadding=getCompoundDrawablePadding();
			// With drawables on both sides the compound padding counts twice in the block size.
			if (drawableMode==DRAWABLE_MODE_LEFT_RIGHT) {
				drawableNum=2;
			}else {
				drawableNum=1;
			}
			// Normal and side modes center along the width; top and bottom modes along the height
			// using the text height. For example, width 300, text 100, drawable 40 and padding 10
			// give a block of 150 and an offset of 75.
			if (drawableMode<DRAWABLE_MODE_TOP) {
				screenTextWidth= textBounds.width();
				drawnWidth=screenTextWidth+drawableWidth+drawableNum*drawablePadding;
				offset=(int) (getWidth()/2.0-drawnWidth/2.0);
			}else {
				textHeight= textBounds.height();
				drawnWidth=textHeight+drawableWidth+drawableNum*drawablePadding;
				offset=(int) (getHeight()/2.0-drawnWidth/2.0);
			}
			// Moves the dot left by the compound padding plus half the dot width and sets its top
			// from the text top plus half the dot width plus redTopMargin, editing the rect
			// returned by getBounds.
			if (drawableMode==DRAWABLE_MODE_LEFT_RIGHT) {
				Rect cur=redDot.getBounds();
				if (redSize==0) {
					redWidth=redDot.getIntrinsicWidth();
					redHeight=redWidth;
					cur.left=cur.left-drawablePadding-redWidth/2;
					cur.right=cur.left+redWidth;
					cur.top=textBounds.top+redWidth/2+redTopMargin;
					cur.bottom=cur.top+redHeight;
					redPadding=redWidth;
				}else {
					redWidth=redSize;
					cur.left=cur.left-drawablePadding-redSize/2;
					cur.right=cur.left+redSize;
					cur.top=textBounds.top+redSize/2+redTopMargin;
					cur.bottom=cur.top+redSize;
					redPadding=redSize;
				}
				redDot.setBoundsFixed(true);
			}
			// With the example above, padding 10 and offset 75 give a compound padding of -65.
			int newPadding=drawablePadding+(-offset);
			setCompoundDrawablePadding(newPadding);
			// The offset goes on the drawable's side, pushing the drawable in. For left and right
			// drawables with offset 75, padding 10 and no dot width, left padding is 80 and right
			// padding is 70.
			switch (drawableMode) {
				case DRAWABLE_MODE_LEFT_RIGHT:
					setPadding(offset+drawablePadding/2+redPadding/2, getPaddingTop(), offset-redPadding/2-drawablePadding/2, getPaddingBottom());
					break;
				case DRAWABLE_MODE_LEFT:
					setPadding(offset, getPaddingTop(), 0, getPaddingBottom());
					break;
				case DRAWABLE_MODE_RIGHT:
					setPadding(0, getPaddingTop(), offset, getPaddingBottom());
					break;
				case DRAWABLE_MODE_TOP:
					setPadding(getPaddingLeft(), offset, getPaddingRight(), 0);
					break;
				case DRAWABLE_MODE_BOTTOM:
					setPadding(getPaddingLeft(), 0, getPaddingRight(), offset);
					break;
				case DRAWABLE_MODE_NORMAL:
				default:
					setPadding(0, getPaddingTop(), 0, getPaddingBottom());
					break;
			}
			// setPadding requests a new layout, so without this flag each pass would recompute
			// from the already-changed padding.
			paddingApplied=true;
		}
	}

	/**
	 * The first matching case wins: both sides, then left, right, top, bottom. Other drawables are
	 * still passed on, but they do not count toward drawableWidth.
	 */
	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top,
														Drawable right, Drawable bottom) {
		if (null!=left&&null!=right) {
			redDot=new RedDotDrawable(right);
			drawableWidth=left.getIntrinsicWidth()+right.getIntrinsicWidth();
			drawableMode=DRAWABLE_MODE_LEFT_RIGHT;
		}else if (null!=left) {
			drawableWidth=left.getIntrinsicWidth();
			drawableMode=DRAWABLE_MODE_LEFT;
		}else if (null!=right) {
			redDot=new RedDotDrawable(right);
			drawableWidth=right.getIntrinsicWidth();
			drawableMode=DRAWABLE_MODE_RIGHT;
		}else if (null!=top){
			drawableWidth=top.getIntrinsicHeight();
			drawableMode=DRAWABLE_MODE_TOP;
		}else if (null!=bottom){
			drawableWidth=bottom.getIntrinsicHeight();
			drawableMode=DRAWABLE_MODE_BOTTOM;
		}else {
			drawableMode=DRAWABLE_MODE_NORMAL;
		}

		// The dot wrapper replaces the right drawable whenever one exists.
		super.setCompoundDrawablesWithIntrinsicBounds(left,top, null==redDot?right:redDot,bottom);
		requestLayout();
	}

	/**
	 * Does nothing, not even storing the flag, until a right drawable has created redDot.
	 */
	public void setRedVisible(boolean redVisible) {
		if (null!=redDot) {
			this.redVisible=redVisible;
			redDot.setDotVisible(this.redVisible);
		}
	}
}
