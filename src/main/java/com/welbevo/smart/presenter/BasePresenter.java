/*
 * Holds the Context that all presenters share: attach sets it and detach clears it. attachView,
 * detachView and release only call those two, so a subclass override of attach or detach applies
 * to them as well. It also offers an Activity liveness check and a page-size test for loaded
 * lists.
 */
package com.welbevo.smart.presenter;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public abstract class BasePresenter {

    protected Context context;

    public void attach(Context context) {
        this.context = context;
    }

    public void detach() {
        this.context = null;
    }

    public void attachView(Context context) { attach(context); }

    public void detachView() { detach(); }

    public void release() { detach(); }

    protected  boolean isActivityAlive() {
        boolean result = false;
        // A null or non-Activity context fails instanceof, so the result is false.
        if(context instanceof Activity) {
            result = !((Activity) context).isFinishing();
        }
        return result;
    }

    /* -1 for an empty list, 0 when it has fewer items than the first argument, 1 otherwise */
    public int checkListSize(int pageSize, int fromLocal, List list) {
        int result = 0;
        // A null list also gives -1. With pageSize 20, five items give 0 and twenty give 1.
        if (list == null || list.size() <= 0) {
            result = -1;
        } else if(list.size() < pageSize) {
            result = 0;
        } else {
            result = 1;
        }
        return result;
    }

}
