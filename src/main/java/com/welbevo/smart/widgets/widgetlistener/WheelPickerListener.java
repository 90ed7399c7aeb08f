/*
 * Callbacks that WheelPickerView forwards: scroll state changes, and each value change twice, once
 * bare and once with the wheel's strings.
 */
package com.welbevo.smart.widgets.widgetlistener;

import com.welbevo.smart.widgets.WheelPickerView;

/**
 * Scroll and value changes of a WheelPickerView.
 */
public interface WheelPickerListener {

    void onScrollStateChange(WheelPickerView view, int scrollState);

    void onValueChange(WheelPickerView picker, int oldVal, int newVal);

    /**
     * displayedValues is null when the wheel shows plain numbers.
     */
    void onValueChangeRelativeToRaw(WheelPickerView picker, int oldVal, int newVal, String[] displayedValues);

    void onValueChangeInScrolling(WheelPickerView picker, int oldVal, int newVal);
}
