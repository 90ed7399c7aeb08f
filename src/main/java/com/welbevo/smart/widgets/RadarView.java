/*
 * Layout that shows a pulsing ripple effect built from rippleCount circle views stacked at one
 * spot. All sizes, colors, counts and timing come from XML attributes read once in initAttributes,
 * which also adds the circles and builds one AnimatorSet that scales each circle up and fades it
 * out. Each circle is delayed by an equal share of the duration. start reveals the circles and
 * runs the set; stop ends it; running keeps repeat calls from restarting it.
 */
package com.welbevo.smart.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.welbevo.smart.R;

import java.util.ArrayList;

public class RadarView extends RelativeLayout {


    private static final int DEFAULT_RIPPLE_COUNT = 6;
    private static final int DEFAULT_DURATION_TIME = 3000;
    private static final float DEFAULT_SCALE = 6.0f;
    /**
     * Style 0 draws filled circles; any other value draws outlines.
     */
    private static final int DEFAULT_STYLE = 0;

    private int rippleColor;
    private float rippleRadius;
    private int rippleCount;
    private int duration;
    private float maxScale;
    private int style;

    /**
     * Milliseconds between the starts of successive ripples.
     */
    private int startDelayStep;

    private boolean alignBottom;
    private boolean alignTop;

    private float bottomMargin;
    private float topMargin;

    private int strokeColor;
    private float strokeWidth;

    private Paint fillPaint;
    private Paint strokePaint;
    private AnimatorSet animatorSet;

    private boolean running = false;

    private ArrayList<RadarCircleView> ripples = new ArrayList<>();
    private ArrayList<Animator> animators;
    /**
     * One params object shared by every ripple, so all share size, alignment and margins.
     */
    private LayoutParams layoutParams;

    /**
     * Reads no attributes, so no ripples or animators are created here.
     */
    public RadarView(Context context) {
        super(context);

    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {

        // Skips all setup in the layout editor preview.
        if (isInEditMode()) return;
        if (null == attrs) {
            throw new IllegalArgumentException("Attributes should be provided to this view,");
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RadarView);
        rippleColor = typedArray.getColor(R.styleable.RadarView_rippleColor, getResources().getColor(R.color.white));
        strokeColor = typedArray.getColor(R.styleable.RadarView_strokeColor, getResources().getColor(R.color.separate_line_color));
        strokeWidth = typedArray.getDimension(R.styleable.RadarView_strokeWidth, getResources().getDimension(R.dimen.rippleStrokeWidth));
        rippleRadius = typedArray.getDimension(R.styleable.RadarView_rippleRadius, getResources().getDimension(R.dimen.rippleRadius));
        duration = typedArray.getInt(R.styleable.RadarView_rippleDuration, DEFAULT_DURATION_TIME);
        rippleCount = typedArray.getInt(R.styleable.RadarView_rippleCount, DEFAULT_RIPPLE_COUNT);
        maxScale = typedArray.getFloat(R.styleable.RadarView_rippleScale, DEFAULT_SCALE);
        style = typedArray.getInt(R.styleable.RadarView_style, DEFAULT_STYLE);
        alignBottom = typedArray.getBoolean(R.styleable.RadarView_alignParentBottom, false);
        alignTop = typedArray.getBoolean(R.styleable.RadarView_alignParentTop, false);
        bottomMargin = typedArray.getDimension(R.styleable.RadarView_bottomMargin, 0);
        topMargin = typedArray.getDimension(R.styleable.RadarView_topMargin, 0);

        typedArray.recycle();

        // 各个波纹依次错开启动
        startDelayStep = duration / rippleCount;

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        if (style == DEFAULT_STYLE) {
            // Fill mode zeroes strokeWidth, which both shrinks the circle view and changes the
            // radius drawn in onDraw.
            strokeWidth = 0;
            fillPaint.setStyle(Paint.Style.FILL);
        } else {
            fillPaint.setStyle(Paint.Style.STROKE);
        }

        fillPaint.setColor(rippleColor);

        strokePaint = new Paint();
        // The outline is always 2 px wide, whatever strokeWidth holds.
        strokePaint.setStrokeWidth(2);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);

        // The square side is twice radius plus strokeWidth; e.g. radius 50 and stroke 4 give 108
        // px.
        layoutParams = new LayoutParams((int) ((rippleRadius + strokeWidth) * 2), (int) ((rippleRadius + strokeWidth) * 2));
        layoutParams.addRule(CENTER_IN_PARENT, TRUE);

        // An alignment rule is added on top of CENTER_IN_PARENT, and bottom wins when both flags
        // are set.
        if (alignBottom) {
            layoutParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        } else if (alignTop) {
            layoutParams.addRule(ALIGN_PARENT_TOP, TRUE);
        }

        layoutParams.bottomMargin = (int) bottomMargin;
        layoutParams.topMargin = (int) topMargin;

        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        animators = new ArrayList<Animator>();

        // Each ripple gets three animators, for X scale, Y scale and alpha, with the same delay;
        // with the defaults the sixth ripple starts after 2500 ms.
        for (int i = 0; i < rippleCount; i++) {
            RadarCircleView rippleView = new RadarCircleView(getContext());
            addView(rippleView, layoutParams);
            ripples.add(rippleView);

            // ObjectAnimator resolves "ScaleX" to setScaleX, so the circle grows from 1 to
            // maxScale around its center.
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleX", 1.0f, maxScale);
            scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
            scaleXAnimator.setStartDelay(i * startDelayStep);
            scaleXAnimator.setDuration(duration);
            animators.add(scaleXAnimator);

            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleY", 1.0f, maxScale);
            scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
            scaleYAnimator.setStartDelay(i * startDelayStep);
            scaleYAnimator.setDuration(duration);
            animators.add(scaleYAnimator);

            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleView, "Alpha", 1.0f, 0);
            alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
            alphaAnimator.setStartDelay(i * startDelayStep);
            alphaAnimator.setDuration(duration);
            animators.add(alphaAnimator);

        }
        // playTogether starts all animators at once and lets their own delays stagger them.
        animatorSet.playTogether(animators);
    }

    /**
     * The circles stay INVISIBLE from construction until the first start.
     */
    public void start() {
        if (!isRunning()) {
            for (RadarCircleView rippleView : ripples) {
                rippleView.setVisibility(View.VISIBLE);
            }
            animatorSet.start();
            running = true;
        }
    }

    public void stop() {
        if (isRunning()) {
            // end jumps each animator to its final values, so circles are left at maxScale and
            // alpha 0 rather than hidden.
            animatorSet.end();
            running = false;
        }
    }

    public boolean isRunning() {
        return running;
    }


    /**
     * Draws with the outer view's paints and strokeWidth, so all ripples look the same.
     */
    private class RadarCircleView extends View {
        public RadarCircleView(Context context) {
            super(context);
            setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // For a 108 px view the radius is 54 and each circle is drawn with radius 54 - 4 - 1 =
            // 49, so the stroke stays inside the view.
            int radius = Math.min(getWidth(), getHeight()) / 2;

            canvas.drawCircle(radius, radius, radius - strokeWidth - 1, fillPaint);
            canvas.drawCircle(radius, radius, radius - strokeWidth - 1, strokePaint);
        }
    }

}
