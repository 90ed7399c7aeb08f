/*
 * Separate callbacks for the title's left and right parts, each given the clicked view.
 */
package com.welbevo.smart.widgets.widgetlistener;

import android.view.View;

/**
 * Clicks on the left and right parts of a MiddleTitleView.
 */
public interface OnTitleClickListener {

    void OnLeftClick(View view);

    void OnRightClick(View view);
}
