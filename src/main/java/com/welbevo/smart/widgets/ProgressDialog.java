/*
 * A plain Dialog with one centered TextView built in code; setContent fills it and returns the
 * dialog for chaining before showDialog.
 */
package com.welbevo.smart.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

/**
 * Small result dialog: a title line and the points gained, e.g. after an avatar upload.
 */
public class ProgressDialog extends Dialog {

    private final TextView contentView;

    public ProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = new TextView(context);
        contentView.setGravity(Gravity.CENTER);
        // Converts 24 dp to pixels, e.g. 72 px at density 3.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        contentView.setPadding(padding, padding, padding, padding);
        setContentView(contentView);
        setCanceledOnTouchOutside(true);
    }

    public ProgressDialog setContent(String title, String value) {
        // The value goes after the points label, on a second line below the title.
        contentView.setText(title + "\n积分 +" + value);
        return this;
    }

    public void showDialog() {
        show();
    }

    public void dismissDialog() {
        // Skips dismiss when the dialog is not showing, so repeated calls do nothing.
        if (isShowing()) {
            dismiss();
        }
    }
}
