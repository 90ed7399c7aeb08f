/*
 * Single back-action callback that BaseFragment sets on its loading dialog.
 */
package com.welbevo.smart.dialogs.dialoglistener;

public interface ProgressDialogListener {
    void onBack();
}
