/*
 * Extends the platform number wheel with a hint drawn right of centre, an index for telling
 * several wheels apart, and forwarding of value and scroll events to one WheelPickerListener. The
 * wheel registers itself as its own value and scroll listener, so outside code listens only
 * through setWheelPickerListener.
 */
package com.welbevo.smart.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.welbevo.smart.widgets.widgetlistener.WheelPickerListener;

/**
 * A NumberPicker wheel with a unit hint drawn to the right of the selected entry, an index telling
 * the wheels of one dialog apart, and a WheelPickerListener. Value v shows displayedValues[v - min].
 */
public class WheelPickerView extends NumberPicker implements NumberPicker.OnValueChangeListener,
        NumberPicker.OnScrollListener {

    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String hintText;
    private int index;
    private WheelPickerListener listener;

    public WheelPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 14 scaled pixels to pixels, so the hint follows the user's font size. A
        // scaledDensity of 2 gives 28 px.
        hintPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        // Without this the view group skips onDraw and the hint never appears.
        setWillNotDraw(false);
        setOnValueChangedListener(this);
        setOnScrollListener(this);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setWheelPickerListener(WheelPickerListener listener) {
        this.listener = listener;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
        invalidate();
    }

    /**
     * Makes values the wheel's entries, with values 0 to length - 1.
     */
    public void updateDisplayedValues(String[] values) {
        // Clearing the old strings first keeps NumberPicker from indexing them with the new range,
        // for example three old entries against a new max of 9. The values array needs at least
        // one entry, because max becomes length - 1.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
    }

    /**
     * The dialog sets bounds and value itself right after this call, so the flag needs nothing more.
     */
    public void updateDisplayedValues(String[] values, boolean flag) {
        updateDisplayedValues(values);
    }

    /**
     * The text shown for the current value.
     */
    public String getContentByCurrValue() {
        String[] values = getDisplayedValues();
        // Maps the value back to its string by subtracting the minimum, so min 1 and value 3 give
        // values[2]. When the wheel has no strings, the number itself is returned.
        return values == null ? String.valueOf(getValue()) : values[getValue() - getMinValue()];
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (listener != null) {
            listener.onValueChange(this, oldVal, newVal);
            listener.onValueChangeRelativeToRaw(this, oldVal, newVal, getDisplayedValues());
        }
    }

    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {
        if (listener != null) {
            listener.onScrollStateChange(this, scrollState);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hintText != null) {
            // The hint's x sits at three quarters of the width. Ascent is negative, so this
            // baseline centres the glyphs vertically: height 300, ascent -20 and descent 5 give
            // (300 + 20 - 5) / 2 = 157.5.
            canvas.drawText(hintText, getWidth() * 0.75f, (getHeight() - hintPaint.ascent() - hintPaint.descent()) / 2f, hintPaint);
        }
    }
}
