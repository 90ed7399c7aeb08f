/*
 * Sends a password change for the signed-in user and relays the server's reply to a
 * PasswordCallback. changePassword posts to /account/passwd. onJsonSuccess parses replies for that
 * path into a BaseResponseBean, and onJsonError logs the raw error body and forwards it.
 */
package com.welbevo.smart.account;

import com.welbevo.smart.App;
import com.welbevo.smart.bean.common.BaseResponseBean;
import com.welbevo.smart.bean.common.BindBean;
import com.welbevo.smart.base.BaseHttpRequester;
import com.welbevo.smart.utils.ConvertUtils;
import com.welbevo.smart.utils.Logger;

public class PasswordController extends BaseHttpRequester {
    private PasswordCallback callback;

    public PasswordController(PasswordCallback callback) {
        super(1);
        this.callback = callback;
    }

    public void changePassword(String oldPwd, String newPwd) {
        BindBean.UpdatePwdRequest request = new BindBean.UpdatePwdRequest();
        // The user name sent is the stored nickName, and the user type comes from the same App
        // user info, so that info must be loaded before this is called.
        request.userName = App.getInstance().getUserInfo().nickName;
        request.oldPwd = oldPwd;
        request.newPwd = newPwd;
        request.userType = App.getInstance().getUserInfo().userType;
        httpClient.postWithFlag("/account/passwd", request, null, false,0);
    }


    @Override
    public void onBeanSuccess(BaseResponseBean bean, String url, String method) {

    }

    @Override
    public void onJsonSuccess(String json, String url, String method) {
        // Success replies for other paths are dropped, while errors are forwarded whatever their
        // path.
        if(url.equals("/account/passwd")){
            BaseResponseBean bean = ConvertUtils.fromJsonWithDate(json, BaseResponseBean.class);
            callback.onPasswordChanged(bean);
        }
    }

    @Override
    public void onJsonError(String json, String url, String method) {
        Logger.logVerbose(url,json);
        callback.onPasswordError(json);
    }

    public interface PasswordCallback{
        void onPasswordChanged(BaseResponseBean bean);
        void onPasswordError(String error);
    }
}
