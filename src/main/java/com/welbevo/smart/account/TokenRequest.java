/*
 * Defines a listener-based token requester whose only active behaviour is error handling: any
 * error reply is logged and passed to TokenListener.onLoginError as raw JSON. The success handler
 * and forceLogin have empty bodies here.
 */
package com.welbevo.smart.account;

import com.welbevo.smart.base.BaseHttpRequester;
import com.welbevo.smart.bean.common.BaseResponseBean;
import com.welbevo.smart.bean.common.LoginResponseBean;
import com.welbevo.smart.utils.Logger;

public class TokenRequest extends BaseHttpRequester {
    private TokenListener listener;
    public TokenRequest(TokenListener listener){
        this.listener = listener;
    }
    @Override
    public void onJsonSuccess(String json, String url, String methodType) {

    }

    @Override
    public void onJsonError(String json, String url, String methodType) {
        Logger.logVerbose(url,json);
        listener.onLoginError(json);
    }

    @Override
    public void onBeanSuccess(BaseResponseBean baseResponse, String url, String methodType) {

    }
    public void forceLogin(){

    }
    public interface TokenListener{
        void onLoginSuccess(LoginResponseBean baseResponse);
        void onLoginError(String json);
    }
}
