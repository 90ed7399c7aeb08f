/*
 * Receives a wheel picker dialog's cancel, or its chosen value with picker id, type and count.
 */
package com.welbevo.smart.dialogs.dialoglistener;

import com.welbevo.smart.dialogs.CWheelPickerDialog;

public interface DialogWheelClickListener {

    void OnCancel();

    void OnValue(int pickerId, CWheelPickerDialog.PickerType type, String value, int pickerCount, int values[]);
}
