/*
 * Default methods route the shared callbacks: a finished update calls closeView, an upload success
 * sends a handler message whose what is the code and whose data is the response, and a failure
 * sends the code alone.
 */
package com.welbevo.smart.views.interfaces;

import android.graphics.Bitmap;

/**
 * The profile screen's names for MemberPresenter's callbacks; upload results go through its
 * handler.
 */
public interface AvatarView extends com.welbevo.smart.views.common.AvatarView {

    void closeView();

    void showAvatar(Bitmap avatar);

    void showAvatarPreview(Bitmap previewAvatar);

    void onTextInput(String text);

    void sendHandlerMessage(int what);

    void sendHandlerMessage(int what, Object data);

    default void onUpdateFinished() {
        closeView();
    }

    default void onUploadSuccess(int code, String response) {
        sendHandlerMessage(code, response);
    }

    default void onUploadFail(int code) {
        sendHandlerMessage(code);
    }
}
