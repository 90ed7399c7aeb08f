/*
 * Default methods route the shared callbacks: a finished update calls onUpdateSuccess, an upload
 * success passes its code and response to onRequestSuccess, and a failure passes its code to
 * onRequestFail, so implementers write only these.
 */
package com.welbevo.smart.views.contract;

import android.graphics.Bitmap;

/**
 * The nickname screen's names for MemberPresenter's callbacks.
 */
public interface AvatarView extends com.welbevo.smart.views.common.AvatarView {

    void onUpdateSuccess();

    void onRequestFail(int result);

    void showError(String message);

    void onRequestSuccess(int calls, Object results);

    void onAvatarLoaded(Bitmap bitmap);

    void onAvatarCropped(Bitmap bitmap);

    default void onUpdateFinished() {
        onUpdateSuccess();
    }

    default void onUploadSuccess(int code, String response) {
        onRequestSuccess(code, response);
    }

    default void onUploadFail(int code) {
        onRequestFail(code);
    }
}
