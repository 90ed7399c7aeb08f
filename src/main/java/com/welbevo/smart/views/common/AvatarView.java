/*
 * Shared callback set; the contract and interfaces AvatarView sub-interfaces supply defaults that
 * route these calls to their own methods.
 */
package com.welbevo.smart.views.common;

import com.welbevo.smart.views.BaseView;

/**
 * Callbacks of MemberPresenter: profile update and avatar upload. Upload results arrive on a
 * worker thread.
 */
public interface AvatarView extends BaseView {

    void onUpdateFinished();

    void onUploadSuccess(int code, String response);

    void onUploadFail(int code);
}
