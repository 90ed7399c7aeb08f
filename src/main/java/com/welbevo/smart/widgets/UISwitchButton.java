/*
 * Draws a switch from scaled bitmaps: a green or white track and a square thumb whose left edge
 * moves between 0 and the track width minus the thumb width. The checked state lives in this
 * class's own field rather than in CheckBox, and setChecked is the only method that calls the two
 * listeners. A tap or a released drag starts an animation that moves the thumb from a Handler
 * every 16 ms. On reaching an end it posts setChecked for that end 10 ms later, which snaps the
 * thumb there and fires the listeners.
 */
package com.welbevo.smart.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.welbevo.smart.R;

public class UISwitchButton extends CheckBox {
	/**
	 * Default track size and the aspect ratio kept when sizes are given; used as raw pixels.
	 */
	private final int defaultWidth = 82;
	private final int defaultHeight = 50;
	private final static int DEFAULT_DURATION = 1000;

	private float trackWidth;
	private float trackHeight;
	private float thumbWidth;

	private float minOffset;
	private float maxOffset;
	private float thumbOffset;
	private float dragStartOffset;

	private Paint paint;
	private RectF trackRect;

	private float downX, downY;

	private int tapDuration;
	private int touchSlop;

	private boolean inListener;
	private boolean pendingChecked;
	private ClickRunnable clickRunnable;

	private OnCheckedChangeListener checkedListener;
	private OnCheckedChangeListener widgetListener;

	private boolean animating;
	private int alpha;
	public static final int CHECKBOX_ALPHA = 0x10;
	private final int enabledAlpha = 0xFF;
	private float animPos;
	private float animStep;
	private float animDistance;
	/**
	 * Thumb speed in dp per second; converted to pixels in initView.
	 */
	private final float animDistanceDp = 350;
	/**
	 * Starts on, so initView picks the green track with the thumb at the right end.
	 */
	private boolean checked = true;

	private Bitmap thumbNormal, thumbPressed;
	private Bitmap bgOff;
	private Bitmap bgOn;
	private Bitmap background;
	private Bitmap thumb;

	public UISwitchButton(Context context) {
		this(context, null);
	}

	public UISwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.checkboxStyle);
	}

	public UISwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		alpha = enabledAlpha;
		paint = new Paint();
		paint.setColor(0xffffffff);
		Resources res = context.getResources();
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.SwitchButton);
		int width = ta.getDimensionPixelSize(R.styleable.SwitchButton_switchWidth, 0);
		int height = ta.getDimensionPixelSize(R.styleable.SwitchButton_switchHeight, 0);
		ta.recycle();

		// Given sizes are shrunk to the 82:50 ratio. Example: 200 × 50 has ratio 4, so width
		// becomes 50 × 1.64 = 82; 82 × 100 gives height 82 / 1.64 = 50.
		if (width > 0 && height > 0) {
			float ratio = (float) width / (float) height;
			float defaultRatio = defaultWidth / (float) defaultHeight;
			if (ratio > defaultRatio) {
				
				width = (int) (height* defaultRatio);
			} else if (ratio < defaultRatio) {
		
				height = (int) (width / defaultRatio);
			}

		} else {
			width = defaultWidth;
			height = defaultHeight;
		}
		// A release counts as a tap only within this time and inside touchSlop on both axes.
		tapDuration = ViewConfiguration.getPressedStateDuration()
				+ ViewConfiguration.getTapTimeout();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		bgOn = BitmapFactory.decodeResource(res, R.drawable.switch_btn_bg_green);
		bgOff = BitmapFactory.decodeResource(res, R.drawable.switch_btn_bg_white);
		thumbNormal = BitmapFactory.decodeResource(res, R.drawable.switch_btn_normal);
		thumbPressed = BitmapFactory.decodeResource(res, R.drawable.switch_btn_pressed);
		


		bgOn = Bitmap.createScaledBitmap(bgOn, width, height, true);
		bgOff = Bitmap.createScaledBitmap(bgOff, width, height, true);
		// The thumb is a square with the track's height.
		thumbNormal = Bitmap.createScaledBitmap(thumbNormal, height, height,
				true);
		thumbPressed = Bitmap.createScaledBitmap(thumbPressed, height,
				height, true);

		
		thumb = thumbNormal;
		background = checked ? bgOn : bgOff;
		trackWidth = bgOn.getWidth();// 总宽度
		trackHeight = bgOn.getHeight();// 总高度
		thumbWidth = thumbNormal.getWidth();// 以高度为长宽的一个滑块的宽
		minOffset = 0; // 最开始的偏移量
		maxOffset = trackWidth - thumbWidth;// 最大偏移量
		thumbOffset = checked ? maxOffset : minOffset;// 根据checked按钮是否选中来判断当前偏移量
		DisplayMetrics metric = res.getDisplayMetrics();
		// Example: at density 2 this is 700 pixels, so each 16 ms frame moves the thumb 700 × 16 /
		// 1000 = 11.2 pixels.
		animDistance = (int) (animDistanceDp * metric.density + 0.5f);
		
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Disabled draws at 85 of 255 opacity through the layer in onDraw.
		alpha = enabled ? enabledAlpha : enabledAlpha / 3;
		super.setEnabled(enabled);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	private void setCheckedDelayed(final boolean checked) {
		// The state is applied 10 ms later, after the frame that placed the thumb at the end.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				setChecked(checked);

			}
		}, 10);
	}

	@Override
	public void setChecked(boolean checked) {
		// Setting the current value again does nothing and fires no listener.
		if (this.checked != checked) {
			this.checked = checked;
			thumbOffset = checked ? maxOffset : minOffset;
			background = checked ? bgOn : bgOff;

			invalidate();
			// Guards re-entry: a listener that calls setChecked changes the state and redraws, but
			// no listener runs again until the first round returns.
			if (inListener) {

				return;
			}
			inListener = true;

			if (checkedListener != null) {
				checkedListener.onCheckedChanged(this, this.checked);
			}
			if (widgetListener != null) {
				widgetListener.onCheckedChanged(this, this.checked);
			}
			inListener = false;
		}
	}

	public void setCheckedSilently(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			thumbOffset = checked ? maxOffset : minOffset;
			background = checked ? bgOn : bgOff;

			invalidate();
		}
	}

	@Override
	public void setOnCheckedChangeListener(
			OnCheckedChangeListener checkedChangeListener) {
		// Kept here, not passed to CompoundButton, so only this class's setChecked calls it.
		checkedListener = checkedChangeListener;
	}

	void setOnCheckedChangeWidgetListener(
			OnCheckedChangeListener checkedChangeListener) {
		widgetListener = checkedChangeListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		float deltaX = Math.abs(x - downX);
		float deltaY = Math.abs(y - downY);

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			ViewParent p = getParent();
			if (p != null) {
				// Stops a scrolling parent from taking the gesture while the thumb is dragged.
				p.requestDisallowInterceptTouchEvent(true);
			}
			downX = x;
			downY = y;
			thumb = thumbPressed;
			// A drag starts from the end that matches the state, not from the current thumbOffset.
			dragStartOffset = checked ? maxOffset : minOffset;
			// A press released without a move keeps the current state.
			pendingChecked = checked;

			break;
		}
		case MotionEvent.ACTION_UP: {
			thumb = thumbNormal;
			float time = event.getEventTime() - event.getDownTime();
			if (deltaY < touchSlop && deltaX < touchSlop
					&& time < tapDuration) {
				if (clickRunnable == null) {
					clickRunnable = new ClickRunnable();
				}
				// Posting lets the normal thumb be drawn first; if the post fails, the click runs
				// at once.
				if (!post(clickRunnable)) {
					performClick();
				}
			} else {
				// Moves the thumb to the side chosen during the drag.
				startAnimating(pendingChecked);
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// The thumb follows the finger from its starting end, clamped to the track.
			thumbOffset = dragStartOffset + event.getX() - downX;
			if (thumbOffset >= maxOffset) {
				thumbOffset = maxOffset;

			}
			if (thumbOffset <= minOffset) {
				thumbOffset = minOffset;

			}

			// True once the thumb's centre passes the track's centre. Example: track 82 and thumb
			// 50 give a threshold offset of 16.
			pendingChecked = thumbOffset > (trackWidth / 2.0f - thumbWidth / 2.0f);

			break;
		}
		}

		invalidate();
		return isEnabled();
	}

	@Override
	public boolean performClick() {
		// A click only starts the animation towards the opposite state; the state changes when the
		// thumb reaches an end.
		startAnimating(!checked);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.saveLayerAlpha(trackRect, alpha, Canvas.ALL_SAVE_FLAG);
		canvas.drawBitmap(background, 0, 0, paint);
		canvas.drawBitmap(thumb, thumbOffset, 0, paint);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs and always reports the scaled track size.
		setMeasuredDimension((int) trackWidth, (int) trackHeight);
	}

	private void startAnimating(boolean newChecked) {
		animating = true;
		// The step's sign alone picks the target end; starting at an end that already matches, the
		// first step clamps there and setChecked leaves the state unchanged.
		animStep = newChecked ? animDistance : -animDistance;
		animPos = thumbOffset;
		// The first frame runs now; AnimationRunnable then reschedules itself through postFrame
		// until stopAnimating.
		new AnimationRunnable().run();
	}

	private void stopAnimating() {
		animating = false;
	}

	private void stepAnimation() {
		animPos += animStep * 16 / DEFAULT_DURATION;
		if (animPos <= minOffset) {
			stopAnimating();
			animPos = minOffset;
			setCheckedDelayed(false);

		} else if (animPos >= maxOffset) {
			stopAnimating();
			animPos = maxOffset;
			setCheckedDelayed(true);
		}

		thumbOffset = animPos;
		invalidate();
	}

	public void postFrame(Runnable r) {
		Message msg = new Message();
		msg.what = 1000;
		msg.obj = r;
		handler.sendMessageDelayed(msg, 16);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only messages from postFrame, with what 1000, carry a Runnable.
			if (msg.what == 1000 && msg.obj != null) {
				((Runnable) msg.obj).run();
			}
		}

	};

	private final class AnimationRunnable implements Runnable {
		@Override
		public void run() {
			if (!animating) {
				return;
			}
			stepAnimation();
			postFrame(this);
		}
	}

	private class ClickRunnable implements Runnable {
		@Override
		public void run() {
			performClick();
		}
	}
}
