/*
 * Reads height and weight from the app's current user info, turns each into text with "--" for a
 * value that prints as 0, and passes both to the view; detach drops the view reference.
 */
package com.welbevo.smart.presenter.home;

import android.content.Context;

import com.welbevo.smart.App;
import com.welbevo.smart.presenter.BasePresenter;
import com.welbevo.smart.views.home.BodyInfoView;

public class BodyInfoPresenter extends BasePresenter {
    private BodyInfoView view;

    public BodyInfoPresenter(BodyInfoView view) {
        this.view = view;
    }

    public void loadBodyInfo() {
        String height = App.getInstance().getUserInfo().height + "";
        // Weight is divided by 1000 before it is turned into text.
        String weight = (App.getInstance().getUserInfo().weight / 1000) + "";
        if (height.equals("0")) height = "--";
        if (weight.equals("0")) weight = "--";
        view.showBodyInfo(height, weight);
    }

    @Override
    public void attach(Context context) {
        super.attach(context);
    }

    @Override
    public void detach() {
        super.detach();
        view = null;
    }
}
