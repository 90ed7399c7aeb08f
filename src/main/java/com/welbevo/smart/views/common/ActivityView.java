/*
 * Adds to BaseView the login outcome callbacks and navigation requests: starting a screen with a
 * bundle and flag, or finishing.
 */
package com.welbevo.smart.views.common;

import android.os.Bundle;

import com.welbevo.smart.views.BaseView;

/**
 * Screens that log in through LoginPresenter.
 */
public interface ActivityView extends BaseView {

    void loginSuccess();

    void loginFail(String msg);

    void onStartActivity(Bundle bundle, int flag);

    void onFinish();
}
