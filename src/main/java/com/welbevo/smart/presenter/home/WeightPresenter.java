/*
 * Shows a placeholder weight of "0.0" on refresh; the value reaches the view only while a context
 * is attached, and detach drops the view reference.
 */
package com.welbevo.smart.presenter.home;

import android.content.Context;

import com.welbevo.smart.presenter.BasePresenter;
import com.welbevo.smart.views.home.WeightView;

public class WeightPresenter extends BasePresenter {
    private WeightView view;

    public WeightPresenter(WeightView view) {
        this.view = view;

    }

    public void refresh() {
        showDefaultValue();
    }

    @Override
    public void attach(Context context) {
        super.attach(context);
    }

    /**
     * Before attach, context is null and refresh shows nothing.
     */
    private void showDefaultValue() {
        if (this.context!=null){
            view.onDataLoaded("0.0");
        }
    }

    public void clearState() {
    }

    @Override
    public void detach() {
        super.detach();
        view = null;
    }
}
