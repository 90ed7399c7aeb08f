/*
 * One callback that receives the index of the tab the user picked.
 */
package com.welbevo.smart.widgets.widgetlistener;

/**
 * Told which tab of a BottomTabBar was chosen.
 */
public interface OnTabChangeListener {

    void onTabChange(int index);
}
