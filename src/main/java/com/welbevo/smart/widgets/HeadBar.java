/*
 * The constructors chain to the full one, which looks up the three header views by id and passes
 * each to setUp with its text, background resource and listener. The title view is kept so
 * setTitle can change it later. The shorter constructors pass no title listener, and the first
 * also passes no backgrounds.
 */
package com.welbevo.smart.widgets;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.welbevo.smart.R;

/**
 * Fills the header views of an activity's layout: the title, btn_header_left (back) and
 * btn_header_right. Empty text keeps the layout's own text, a resid of 0 means no icon, and a
 * button with no text, icon or listener is hidden.
 */
public class HeadBar {

    private TextView titleView;

    public HeadBar(Activity activity, String title, String leftText, View.OnClickListener leftListener,
                   String rightText, View.OnClickListener rightListener) {
        this(activity, title, null, 0, leftText, 0, leftListener, rightText, 0, rightListener);
    }

    public HeadBar(Activity activity, String title, int titleResid, String leftText, int leftResid,
                   View.OnClickListener leftListener, String rightText, int rightResid,
                   View.OnClickListener rightListener) {
        this(activity, title, null, titleResid, leftText, leftResid, leftListener, rightText, rightResid, rightListener);
    }

    public HeadBar(Activity activity, String title, View.OnClickListener titleListener, int titleResid,
                   String leftText, int leftResid, View.OnClickListener leftListener, String rightText,
                   int rightResid, View.OnClickListener rightListener) {
        titleView = (TextView) activity.findViewById(R.id.txt_header_title);
        setUp(titleView, title, titleResid, titleListener);
        setUp((TextView) activity.findViewById(R.id.btn_header_left), leftText, leftResid, leftListener);
        setUp((TextView) activity.findViewById(R.id.btn_header_right), rightText, rightResid, rightListener);
    }

    /**
     * Missing views are skipped, so layouts without some header parts still work.
     */
    private static void setUp(TextView view, String text, int resid, View.OnClickListener listener) {
        if (view == null) {
            return;
        }
        boolean hasText = text != null && text.length() > 0;
        if (hasText) {
            view.setText(text);
        }
        if (resid != 0) {
            // The icon is set as the view's background, not as a compound drawable.
            view.setBackgroundResource(resid);
        }
        if (listener != null) {
            view.setOnClickListener(listener);
        }
        // The title always stays visible; by contrast, a right button with empty text, resid 0 and
        // no listener becomes GONE.
        boolean used = hasText || resid != 0 || listener != null || view.getId() == R.id.txt_header_title;
        view.setVisibility(used ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing when the layout has no title view; unlike the constructor, an empty string here
     * clears the title.
     */
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
