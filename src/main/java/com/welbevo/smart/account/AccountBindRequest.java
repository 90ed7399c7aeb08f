package com.welbevo.smart.account;

import com.welbevo.smart.App;
import com.welbevo.smart.base.BaseHttpRequester;
import com.welbevo.smart.bean.common.BaseResponseBean;
import com.welbevo.smart.bean.common.BindBean;
import com.welbevo.smart.bean.common.LoginRequestBean;
import com.welbevo.smart.http.BasicNameValuePair;
import com.welbevo.smart.http.NameValuePair2;
import com.welbevo.smart.utils.BeanUtils;
import com.welbevo.smart.utils.ConvertUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists linked accounts, binds phone and third-party accounts, and unbinds by account id.
 */
public class AccountBindRequest extends BaseHttpRequester {
    private AccountBindListener listener;
    /**
     * Remembered so the unbind response can be matched by rebuilding the same url.
     */
    private long accountId;

    public AccountBindRequest(AccountBindListener listener) {
        this.listener = listener;
    }
    public void forceLogin() {
        List<NameValuePair2> paramses = new ArrayList<NameValuePair2>();
        paramses.add(new BasicNameValuePair("userId", App.getUserIdString()));
        httpClient.putForm("/user/account", paramses, null, false);
    }
    /**
     * For example, accountId 42 gives "/user/account/bind/42". A second unbind before the reply
     * changes accountId, so the earlier reply no longer matches and is dropped.
     */
    public void requestUnbind(long accountId) {
        this.accountId = accountId;
        httpClient.getList(String.format("/user/account/bind/%s", accountId), null, null, false);
    }

    public void bindPhone(BindBean.RequestBindPhone bindPhone) {
        httpClient.putForm("/user/account/bind/phone", bindPhone, null, false);
    }

    public void bindWechat(String code) {
        // Reuses the login device payload and adds the code and a platform code.
        LoginRequestBean info = LoginRequest.forceLogin();
        info.code = code;
        info.plantformCode = "203";
        httpClient.putForm("/user/account/bind/wechat", info, null, false);
    }

    public void bindWeibo(LoginRequestBean.WeiboInfo weiboInfo) {
        LoginRequestBean login = LoginRequest.forceLogin();
        login.grant_type = "password";
        login.account_type = "THIRD_SINAWEIBO";
        List<NameValuePair2> formParams = BeanUtils.toNameValuePairs(login);
        List<NameValuePair2> weiboParams = BeanUtils.toPrefixedNameValuePairs(weiboInfo, "sinaweibo.");
        formParams.addAll(weiboParams);
        // This path has no "bind/" segment, and onJsonSuccess and onJsonError must use the same
        // literal.
        httpClient.postForm("/user/account/sinaweibo", formParams, null, false);
    }

    public void bindQq(LoginRequestBean.QQInfo qq) {
        LoginRequestBean lb = LoginRequest.forceLogin();
        lb.grant_type = "password";
        lb.account_type = "THIRD_QQ";
        lb.thridAppId = "YOUR_QQ_APP_ID";
        List<NameValuePair2> formParams = BeanUtils.toNameValuePairs(lb);
        List<NameValuePair2> qqParams = BeanUtils.toPrefixedNameValuePairs(qq, "qq.");
        formParams.addAll(qqParams);
        httpClient.postForm("/user/account/bind/qq", formParams, null, false);
    }

    @Override
    public void onJsonSuccess(String json, String url, String methodType) {
        // Every response is first parsed as BindingResult, unbind included. The unbind response is
        // then parsed again as BaseResponseBean.
        BindBean.BindingResult resp = ConvertUtils.fromJsonWithDate(json, BindBean.BindingResult.class);
        if ("/user/account".equals(url)) {
            listener.onAccountsLoaded(resp);
        } else if ("/user/account/bind/phone".equals(url)) {
            listener.onPhoneBound(resp);
        } else if ("/user/account/bind/wechat".equals(url)) {
            listener.onWechatBound(resp);
        } else if ("/user/account/sinaweibo".equals(url)) {
            listener.onWeiboBound(resp);
        } else if ("/user/account/bind/qq".equals(url)) {
            listener.onQqBound(resp);
        } else if (String.format("/user/account/bind/%s", accountId).equals(url)) {
            BaseResponseBean res = ConvertUtils.fromJsonWithDate(json, BaseResponseBean.class);
            listener.onUnbindSuccess(res);
        }
    }

    @Override
    public void onJsonError(String json, String url, String methodType) {
        // Only the account-list path reports onAccountError. Every other failure, unbind included,
        // reports onBindFailed.
        if ("/user/account".equals(url)) {
            listener.onAccountError(json);
        } else if ("/user/account/bind/phone".equals(url)) {
            listener.onBindFailed(json);
        } else if ("/user/account/bind/wechat".equals(url)) {
            listener.onBindFailed(json);
        } else if ("/user/account/sinaweibo".equals(url)) {
            listener.onBindFailed(json);
        } else if ("/user/account/bind/qq".equals(url)) {
            listener.onBindFailed(json);
        } else {
            listener.onBindFailed(json);
        }
    }

    @Override
    public void onBeanSuccess(BaseResponseBean baseResponse, String url, String methodType) {

    }

    public interface AccountBindListener {
        void onUnbindSuccess(BaseResponseBean res);
        void onAccountsLoaded(BindBean.BindingResult resp);

        void onAccountError(String error);

        void onPhoneBound(BindBean.BindingResult resp);

        void onWechatBound(BindBean.BindingResult resp);

        void onWeiboBound(BindBean.BindingResult resp);

        void onQqBound(BindBean.BindingResult resp);

        void onBindFailed(String error);
    }
}
