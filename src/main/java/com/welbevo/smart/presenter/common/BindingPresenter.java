/*
 * Keeps a view reference next to the attached Context, which must be the same object as the view.
 * Detaching clears both references together.
 */
package com.welbevo.smart.presenter.common;

import android.content.Context;

import com.welbevo.smart.presenter.BasePresenter;
import com.welbevo.smart.views.BaseView;

/**
 * BindingPresenter
 */

public class BindingPresenter extends BasePresenter {

  private BaseView view;

  public BindingPresenter(BaseView view) {
    this.view = view;
    attach((Context) view);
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
