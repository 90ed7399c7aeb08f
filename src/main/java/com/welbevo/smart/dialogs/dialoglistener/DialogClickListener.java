/*
 * Callback for a dialog's three buttons: left, middle and right.
 */
package com.welbevo.smart.dialogs.dialoglistener;

public interface DialogClickListener {

    void doLeft();

    void doMiddle();

    void doRight();
}
