/*
 * BaseView plus a single exit callback for the presenter to call.
 */
package com.welbevo.smart.views.home;

import com.welbevo.smart.views.BaseView;

/**
 * The main screen as MainPresenter uses it.
 */
public interface ExitListener extends BaseView {

    void onExit();
}
