/*
 * A DialogFragment that builds its button column in code: one button per option title, then the
 * cancel button, laid out full-width at the bottom of the screen. The Builder writes straight into
 * the sheet's fields and shows it under the tag "actionSheet". The cancelled flag links button
 * clicks to the dismiss report.
 */
package com.welbevo.smart.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Bottom sheet of option buttons above a cancel button. Choosing an option tells the listener its
 * index; the screen dismisses the sheet. Dismissing tells the listener whether it was cancelled.
 */
public class ActionSheet extends DialogFragment {

    private String cancelTitle;
    private String[] otherTitles = new String[0];
    private boolean cancelableOnTouchOutside;
    private ActionSheetListener listener;
    /**
     * Starts true and is set false by any option click; it is never reset, so a later dismissal of
     * the same sheet also reports false.
     */
    private boolean cancelled = true;

    public interface ActionSheetListener {

        void onActionSheetItemClick(ActionSheet actionSheet, int index);

        void onActionSheetDismiss(ActionSheet actionSheet, boolean isCancel);
    }

    /**
     * Only the fragment manager is used; the context and view are ignored.
     */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager, View view) {
        return new Builder(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout panel = new LinearLayout(getActivity());
        panel.setOrientation(LinearLayout.VERTICAL);
        // Runs one step past the last option; that extra index, equal to otherTitles.length, is
        // the cancel button, e.g. two options give buttons 0 and 1, with cancel at 2.
        for (int i = 0; i <= otherTitles.length; i++) {
            final int index = i;
            Button button = new Button(getActivity());
            button.setText(i < otherTitles.length ? otherTitles[i] : cancelTitle);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index == otherTitles.length) {
                        // Cancel dismisses and leaves the flag untouched; an option click without
                        // a listener does nothing at all.
                        dismiss();
                    } else if (listener != null) {
                        cancelled = false;
                        listener.onActionSheetItemClick(ActionSheet.this, index);
                    }
                }
            });
            panel.addView(button);
        }
        dialog.setContentView(panel);
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reports after the base dismissal, whether the sheet closed by cancel, a touch outside,
        // back or dismissSheet.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onActionSheetDismiss(this, cancelled);
        }
    }

    public void dismissSheet() {
        dismiss();
    }

    public static class Builder {

        private final FragmentManager fragmentManager;
        /**
         * Each Builder owns one sheet, created up front; the setters configure it before show.
         */
        private final ActionSheet sheet = new ActionSheet();

        Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            sheet.cancelTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            // With no titles the varargs array is empty, and only the cancel button appears.
            sheet.otherTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            sheet.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            sheet.listener = listener;
            return this;
        }

        public ActionSheet show() {
            sheet.show(fragmentManager, "actionSheet");
            return sheet;
        }

        public ActionSheet showSheet() {
            return show();
        }
    }
}
