/*
 * Gives screens shared UI helpers through the BaseView methods: toasts, one reusable progress
 * dialog, a message dialog, a header bar, runtime-permission requests and MobclickAgent
 * pause/resume reporting. Presenters or subclasses call the show and close methods. Each show call
 * reuses or replaces the stored dialog field, and each close call dismisses it and clears the
 * field. When the permission callback reports a denial, onPermissionDenied offers to open the
 * permission settings.
 */
package com.welbevo.smart.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.welbevo.smart.R;
import com.welbevo.smart.dialogs.CMessageDialog;
import com.welbevo.smart.dialogs.LoadingDialog;
import com.welbevo.smart.dialogs.dialoglistener.DialogClickListener;
import com.welbevo.smart.dialogs.dialoglistener.ProgressDialogListener;
import com.welbevo.smart.utils.Logger;
import com.welbevo.smart.utils.PermissionUtils;
import com.welbevo.smart.utils.ToastUtils;
import com.welbevo.smart.views.BaseView;
import com.welbevo.smart.widgets.HeadBar;
import com.umeng.analytics.MobclickAgent;

/**
 * Base for screens that supply their own onCreate. It routes clicks to handleClick (by default on
 * to onViewClick) and holds the single progress dialog, message dialog and header of the screen.
 */
public abstract class BaseNoCreateActivity extends FragmentActivity implements View.OnClickListener,
        PermissionUtils.PermissionCallback, BaseView {



    /**
     * Refers to the most recently shown message dialog. Each showMessageDialog call replaces it,
     * so closeMessageDialog and isShowMessageDialog act on the latest one only.
     */
    private CMessageDialog messageDialog;
    /**
     * Null whenever no progress dialog is up. showProgressDialog uses null to choose between
     * creating a dialog and updating the text of the one already shown.
     */
    private LoadingDialog progressDialog;
    /**
     * Stays null until a registerHeadComponent overload runs, and setTitle checks for that.
     */
    protected HeadBar headComponent;
    /**
     * Finishes the activity. The no-argument registerHeadComponent pairs it with the back text,
     * and the other overloads put it in the right-listener slot when a right text comes with no
     * listener.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Overriding this intercepts every click before the default hand-off to onViewClick.
     */
    protected void handleClick(View view) {
        onViewClick(view);
    }

    protected void onViewClick(View view) {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The activity is itself the OnClickListener, so every view registered with
     * setOnClickListener(this) arrives here.
     */
    @Override
    public void onClick(View v) {
        handleClick(v);
    }

    @Override
    public void showToast(String text) {
        ToastUtils.showShortToast(this, text);
    }

    /**
     * 申请权限
     * @param permissions 要申请的权限
     */
    public void requestPerssions(String[] permissions) {
        // Uses request code 1 for every request and passes this activity as its
        // PermissionCallback.
        PermissionUtils.requestPermissions(this, 1, permissions, this);
    }

    @Override
    public void showToast(int id) {
        ToastUtils.showShortToastRes(this, id);
    }
    public void hideToast(){
        ToastUtils.cancelToast();
    }

    public void logInfo(String txt) {
        Logger.logInfoForClass(getClass(), txt);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Detaches the listener, then dismisses. The field is cleared only after dismiss returns, so a
     * later show builds a fresh dialog. If the activity is finishing, all steps are skipped and
     * the field keeps its dialog. Any exception is caught and ignored.
     */
    @Override
    public void closeProgressDialog() {
            try {
                if (null != this.progressDialog && !this.isFinishing()) {
                    this.progressDialog.setProgressListener(null);
                    this.progressDialog.dismiss();
                    this.progressDialog = null;
                }
            } catch (Exception e) {
            }

    }

    /**
     * A second call while a dialog is up only changes its text, so these methods keep at most one
     * progress dialog. No dialog is created once the activity is finishing.
     */
    @Override
    public void showProgressDialog(String msg) {
        if (this.progressDialog != null) {
            this.progressDialog.setMessage(msg);
        } else if (!this.isFinishing()) {
            this.progressDialog = new LoadingDialog(this, msg);
            this.progressDialog.show();
        }

    }

    @Override
    public void showProgressDialog() {
        // Delegates with an empty message string.
        this.showProgressDialog("");
    }

    /**
     * The listener is attached only when a new dialog is created. If one is already showing, only
     * its message changes and the given listener is not used.
     */
    @Override
    public void showProgressDialog(String msg, ProgressDialogListener listener) {
        if (this.progressDialog != null) {
            this.progressDialog.setMessage(msg);
        } else if (!this.isFinishing()) {
            this.progressDialog = new LoadingDialog(this, msg);
            this.progressDialog.setProgressListener(listener);
            this.progressDialog.show();
        }

    }

    @Override
    public void showMessageDialog(String text, String leftButton, String rightButton, DialogClickListener dialogClickListener) {
        // Defaults isCancel to true.
        showMessageDialog(text, leftButton, rightButton, dialogClickListener, true);
    }

    /**
     * 提示框
     */
    @Override
    public void showMessageDialog(String text, String leftButton, String rightButton, DialogClickListener dialogClickListener, boolean isCancel) {
        // Builds a new dialog on every call and passes isCancel straight to CMessageDialog.
        messageDialog = new CMessageDialog(this, text, leftButton, rightButton, dialogClickListener, isCancel);
        messageDialog.show();
    }

    /**
     * Three-button variant that also takes a middle label. Unlike the two-button forms, it is not
     * an override of BaseView.
     */
    public void showMessageDialog(String text, String leftButton, String rightButton, String middleButton, DialogClickListener dialogClickListener, boolean isCancel) {
        messageDialog = new CMessageDialog(this, text, leftButton, rightButton, middleButton, dialogClickListener, isCancel);
        messageDialog.show();
    }


    @Override
    public void closeMessageDialog() {
        // Does nothing when no dialog is stored. Otherwise it clears the field, so
        // isShowMessageDialog then returns false.
        if (messageDialog != null) {
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    @Override
    public boolean isShowMessageDialog() {
        return messageDialog != null && messageDialog.isShowing();
    }

    @Override
    protected void onPause() {
        // The agent is notified before super.onPause here and after super.onResume below.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void registerHeadComponent() {
        // Passes an empty title, the R.string.back text with backListener, and an empty label with
        // a null listener.
        headComponent = new HeadBar(this, "",  getResources().getString(R.string.back), backListener, "", null);
    }

    public void registerHeadComponent(String title, int titleResid, String rightText, int rightResid,
                                      View.OnClickListener rightClickListener, String btn2, int btn2Resid,
                                      View.OnClickListener btn2ClickListener) {
        // A non-empty right text with a null listener puts backListener in the right-listener
        // slot. Every other case passes the caller's listener unchanged. For example, rightText
        // "Save" with null gets backListener, and rightText "" with null passes null.
        if (!"".equals(rightText) && rightClickListener == null) {
            headComponent = new HeadBar(this, title, titleResid, rightText, rightResid, backListener, btn2,
                    btn2Resid, btn2ClickListener);
        } else {
            headComponent = new HeadBar(this, title, titleResid, rightText, rightResid, rightClickListener, btn2,
                    btn2Resid, btn2ClickListener);
        }
    }

    public void registerHeadComponent(String title, View.OnClickListener titleListener, int titleResid, String rightText,
                                      int rightResid, View.OnClickListener rightClickListener, String btn2,
                                      int btn2Resid, View.OnClickListener btn2ClickListener) {
        // Same fallback rule as the overload above, plus a listener for the title.
        if (!"".equals(rightText) && rightClickListener == null) {
            headComponent = new HeadBar(this, title, titleListener, titleResid, rightText, rightResid,
                    backListener, btn2, btn2Resid, btn2ClickListener);
        } else {
            headComponent = new HeadBar(this, title, titleListener, titleResid, rightText, rightResid,
                    rightClickListener, btn2, btn2Resid, btn2ClickListener);
        }
    }

    /**
     * Overloads rather than overrides Activity.setTitle. A String argument resolves here and
     * reaches only the header bar, and the call does nothing before a header is registered.
     */
    public void setTitle(String title){
        if (headComponent != null){
            headComponent.setTitle(title);
        }
    }

    public void startActivity(Class<?> activityClass){
        // The started intent carries no extras or flags.
        super.startActivity(new Intent(this,activityClass));
    }

    @Override
    public void onPermissionGranted() {

    }

    @Override
    public void onPermissionDenied() {

        // Passes isCancel false. The left button only closes the dialog, while the right one calls
        // PermissionUtils.openPermissionSettings and then closes it.
        showMessageDialog(getString(R.string.settings_center_authorization),
                getString(R.string.button_cancel), getString(R.string.button_sure), new DialogClickListener() {
                    @Override
                    public void doLeft() {
                        closeMessageDialog();
                    }

                    @Override
                    public void doRight() {
                        PermissionUtils.openPermissionSettings(BaseNoCreateActivity.this);
                        closeMessageDialog();
                    }
                    @Override
                    public void doMiddle() {

                    }
                }, false);
    }

    @Override
    public void onPermissionResult(String[] permissions) {

    }

    public int getDimen(int id) {
        // The cast truncates the float pixel size toward zero, so 12.7 becomes 12.
        return (int) getResources().getDimension(id);
    }

}
