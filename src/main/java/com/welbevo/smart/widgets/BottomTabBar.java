/*
 * A horizontal LinearLayout whose children act as tabs. After inflation each child gets a click
 * listener that selects it, and selecting a tab both marks the child selected and notifies the
 * listener.
 */
package com.welbevo.smart.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbevo.smart.widgets.widgetlistener.OnTabChangeListener;

/**
 * Bottom tab strip of the main screen. Its children are the tabs (index = child position); a bar
 * declared without children gets the two tabs 首页 and 我的. The current tab is the selected child.
 */
public class BottomTabBar extends LinearLayout {

    private OnTabChangeListener listener;

    public BottomTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Default tabs are added only when the layout declares none; each has width 0 and weight
        // 1, so they split the bar evenly.
        if (getChildCount() == 0) {
            for (String title : new String[]{"首页", "我的"}) {
                TextView tab = new TextView(getContext());
                tab.setText(title);
                tab.setGravity(Gravity.CENTER);
                // Selected text uses the accent color, and any other state uses gray.
                tab.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                        new int[]{0xFF2CA8E0, Color.GRAY}));
                addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
        }
        // No tab is selected until setCurrentTab is first called.
        for (int i = 0; i < getChildCount(); i++) {
            final int index = i;
            getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reselecting the current tab still notifies the listener.
                    setCurrentTab(index);
                }
            });
        }
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the tab and tells the listener, if one is set.
     */
    public void setCurrentTab(int index) {
        // An index outside the range deselects every tab but is still passed to the listener.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
        if (listener != null) {
            listener.onTabChange(index);
        }
    }
}
