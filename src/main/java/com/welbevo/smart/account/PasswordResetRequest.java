/*
 * Runs the forgotten-password flow in two steps. requestResetCode asks the server for a
 * verification code for a user name. resetPassword then sends that code with the new password and
 * the smsId to complete the reset. Successful replies are parsed per path into registration
 * response beans and handed to the PasswordResetListener. Errors are logged and passed on as raw
 * JSON.
 */
package com.welbevo.smart.account;

import com.welbevo.smart.base.BaseHttpRequester;
import com.welbevo.smart.bean.common.BaseResponseBean;
import com.welbevo.smart.bean.common.BindBean;
import com.welbevo.smart.bean.common.RegistBean;
import com.welbevo.smart.utils.ConvertUtils;
import com.welbevo.smart.utils.Logger;

public class PasswordResetRequest extends BaseHttpRequester {
    private PasswordResetListener listener;

    public PasswordResetRequest(PasswordResetListener listener) {
        super(1);
        this.listener = listener;
    }

    public void resetPassword(String code,String newPasswd,String smsId,String username,String phone) {
        BindBean.FindUpdatePwdReq form = new BindBean.FindUpdatePwdReq();
        form.code = code;
        form.userName = username;
        form.newPasswd = newPasswd;
        form.smsId = smsId;
        // The phone argument is stored as the account type, and userType is always "0".
        form.accountType = phone;
        form.userType = "0";
        httpClient.putForm("/account/passwd/back", form, null, false);
    }

    public void requestResetCode(String username) {
        RegistBean.RegistGetCode form = new RegistBean.RegistGetCode();
        // App code "2" is the same value that buildLoginBean and UpgradeRequest send.
        form.appCode = "2";
        form.userName = username;
        httpClient.putForm("/account/passwd/backcode", form, null, false);
    }

    @Override
    public void onJsonSuccess(String json, String url, String methodType) {
        // Successful replies from any other path are ignored.
        if (url.equals("/account/passwd/backcode")) {
            RegistBean.RegistCodeResponse response = ConvertUtils.fromJsonWithDate(json, RegistBean.RegistCodeResponse.class);
            listener.onResetCodeResponse(response);
        } else if (url.equals("/account/passwd/back")) {
            RegistBean.RegistResponse response = ConvertUtils.fromJsonWithDate(json, RegistBean.RegistResponse.class);
            listener.onResetResponse(response);
        }
    }

    @Override
    public void onJsonError(String json, String url, String methodType) {
        Logger.logVerbose(url, json);
        if (url.equals("/account/regist/phonecode")) {
            listener.onResetError(json);
        } else {
            listener.onResetFailed(json);
        }
    }

    @Override
    public void onBeanSuccess(BaseResponseBean baseResponse, String url, String methodType) {

    }

    public interface PasswordResetListener {
        void onResetCodeResponse(RegistBean.RegistCodeResponse response);

        void onResetResponse(RegistBean.RegistResponse response);

        void onResetError(String error);

        void onResetFailed(String error);
    }
}
