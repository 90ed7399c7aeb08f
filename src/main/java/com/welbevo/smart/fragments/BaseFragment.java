/*
 * Base fragment that inflates a layout, wires an optional presenter, runs fixed setup hooks and
 * reports visibility changes to subclasses. onCreate asks createPresenter for the presenter.
 * onCreateView inflates getLayoutId, builds a ViewFinder, attaches the presenter to the activity,
 * then calls initViews, initListeners and initData in that order before setting viewCreated.
 * onUserVisible is called from onActivityCreated or setUserVisibleHint, and visibleNotified keeps
 * repeated hints from reporting the same state twice. The fragment also holds at most one loading
 * dialog and one message dialog, and on detach it detaches the presenter and drops the context.
 */
package com.welbevo.smart.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welbevo.smart.dialogs.CMessageDialog;
import com.welbevo.smart.dialogs.LoadingDialog;
import com.welbevo.smart.dialogs.dialoglistener.DialogClickListener;
import com.welbevo.smart.dialogs.dialoglistener.ProgressDialogListener;
import com.welbevo.smart.presenter.BasePresenter;
import com.welbevo.smart.utils.Logger;
import com.welbevo.smart.utils.ToastUtils;
import com.welbevo.smart.utils.ViewFinder;

/**
 * Fragment 基类
 */
public abstract class BaseFragment<P extends BasePresenter> extends
    Fragment implements View.OnClickListener {

    protected Context context;
    protected Bundle savedState;
    protected P presenter;
    protected View rootView;
    protected LayoutInflater layoutInflater;
    protected ViewFinder viewFinder;
    /**
     * True from the end of onCreateView until onDestroyView; setUserVisibleHint ignores hints
     * while it is false.
     */
    protected boolean viewCreated;
    private LoadingDialog progressDialog;
    private CMessageDialog messageDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        this.savedState = savedInstanceState;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        rootView = layoutInflater.inflate(getLayoutId(), container, false);
        viewFinder = new ViewFinder(rootView);
        // The presenter is null unless a subclass overrides createPresenter, so attach is skipped
        // in that case.
        if (presenter != null)
            presenter.attach(getActivity());
        // initViews runs first so that the views it looks up are ready for initListeners and
        // initData.
        initViews();
        initListeners();
        initData();
        viewCreated = true;
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers a hint set to visible before the view existed, which setUserVisibleHint could not
        // report because viewCreated was still false.
        if (getUserVisibleHint() && !visibleNotified) {
            visibleNotified = true;
            onUserVisible(visibleNotified);
            Logger.logDebugForClass(getClass(), "Visible:" + visibleNotified + " xxx0010");
        }
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    protected void initViews() {
    }

    protected void initListeners() {
    }

    protected P createPresenter() {
        return null;
    }

    protected void initData() {
    }

    protected abstract int getLayoutId();

    protected void onViewClick(View v) {
    }

    /**
     * viewFinder is only set in onCreateView, so calling this earlier throws a
     * NullPointerException.
     */
    protected <V extends View> V findView(int id) {
        return viewFinder.find(id);
    }

    /**
     * Does nothing once detached, because onDetach clears context.
     */
    public void showToast(String msg) {
        if (context != null) {
            ToastUtils.showShortToast(context, msg);
        }
    }

    public void showToast(int resId) {
        if (context != null) {
            ToastUtils.showShortToastRes(context, resId);
        }
    }

    public void closeProgressDialog() {
        if (progressDialog != null) {
            // Clears the listener before dismissing, then nulls the field so the next
            // showProgressDialog builds a new dialog.
            progressDialog.setProgressListener(null);
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showProgressDialog(String msg) {
        if (context != null) {
            // An already open dialog is reused and only its text changes.
            if (this.progressDialog != null) {
                this.progressDialog.setMessage(msg);
            } else {
                this.progressDialog = new LoadingDialog(this.context, msg);
                this.progressDialog.show();
            }
        }
    }

    public void showProgressDialog() {
        showProgressDialog("");
    }

    public void showProgressDialog(String message, ProgressDialogListener listener) {
        if (context != null) {
            // When a dialog is already open, only its message changes and the given listener is
            // not set on it.
            if (this.progressDialog != null) {
                this.progressDialog.setMessage(message);
            } else {
                this.progressDialog = new LoadingDialog(this.context, message);
                progressDialog.setProgressListener(listener);
                this.progressDialog.show();
            }
        }
    }


    @Override
    public void onDetach() {
        // The presenter is detached before super.onDetach and before context is cleared.
        if (presenter != null) {
            presenter.detach();
        }
        super.onDetach();
        context = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    /**
     * The visibility last reported to onUserVisible; onDestroyView does not reset it.
     */
    private boolean visibleNotified = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive before the view exists are not reported here; onActivityCreated
        // reports the visible case later.
        if (viewCreated) {
            if (getUserVisibleHint()) {
                if (!visibleNotified) {
                    visibleNotified = true;
                    onUserVisible(visibleNotified);
                    Logger.logDebugForClass(getClass(), "Visible:" + visibleNotified + " xxx0011");
                }
            } else if (visibleNotified) {
                visibleNotified = false;
                onUserVisible(visibleNotified);
                Logger.logDebugForClass(getClass(), "Visible:" + visibleNotified + " xxx0012");
            }
        }
    }

    protected abstract void onUserVisible(boolean visible);

    public void refreshData() {

    }


    public void showMessageDialog(String message, String right, String middle, final DialogClickListener listener) {
        // The dialog is cancelable by default.
        showMessageDialog(message,right,middle,listener,true);
    }

    public void showMessageDialog(String message, String right, String middle, final DialogClickListener listener, boolean cancelable) {
        // Each call builds a new dialog and stores it as the one that closeMessageDialog and
        // isShowMessageDialog refer to.
        messageDialog = new CMessageDialog(context, message, right, middle, listener,cancelable);
        messageDialog.show();
    }

    public void closeMessageDialog() {
        if (messageDialog != null) {
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    public boolean isShowMessageDialog(){
        // Returns false when no dialog is stored or the stored one is no longer showing.
        return messageDialog!=null && messageDialog.isShowing();
    }

}
