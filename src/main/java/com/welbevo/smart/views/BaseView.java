/*
 * Lets presenters drive common feedback without knowing the screen class. Progress and message
 * dialogs each have a matching close method, and isShowMessageDialog lets callers check before
 * opening another.
 */
package com.welbevo.smart.views;

import com.welbevo.smart.dialogs.dialoglistener.DialogClickListener;
import com.welbevo.smart.dialogs.dialoglistener.ProgressDialogListener;

/**
 * What a presenter may ask of any screen: toasts, the loading dialog and the message dialog.
 */
public interface BaseView {

    void showToast(String text);

    void showToast(int resId);

    void showProgressDialog();

    void showProgressDialog(String msg);

    /**
     * The overloads add, in turn, a message and then a listener for the loading dialog.
     */
    void showProgressDialog(String msg, ProgressDialogListener listener);

    void closeProgressDialog();

    void showMessageDialog(String text, String leftButton, String rightButton, DialogClickListener listener);

    void showMessageDialog(String text, String leftButton, String rightButton, DialogClickListener listener, boolean isCancel);

    void closeMessageDialog();

    boolean isShowMessageDialog();
}
