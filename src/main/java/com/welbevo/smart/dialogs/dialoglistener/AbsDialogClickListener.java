/*
 * Lets a dialog listener implement only the right-button action, with left and middle clicks doing
 * nothing.
 */
package com.welbevo.smart.dialogs.dialoglistener;

public abstract class AbsDialogClickListener implements DialogClickListener {

    @Override
    public void doLeft() {
    }

    @Override
    public abstract void doRight();

    @Override
    public void doMiddle() {
    }

}
