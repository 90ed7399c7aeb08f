package com.welbevo.smart.account;

import com.welbevo.smart.App;
import com.welbevo.smart.base.BaseHttpRequester;
import com.welbevo.smart.bean.common.BaseResponseBean;
import com.welbevo.smart.bean.common.LoginRequestBean;
import com.welbevo.smart.bean.common.LoginResponseBean;
import com.welbevo.smart.bean.common.ResponseBean;
import com.welbevo.smart.bean.common.UserBean;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.http.BasicNameValuePair;
import com.welbevo.smart.http.NameValuePair2;
import com.welbevo.smart.utils.BeanUtils;
import com.welbevo.smart.utils.ConvertUtils;
import com.welbevo.smart.utils.DeviceUtils;
import com.welbevo.smart.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles password and third-party logins plus user info. Every login variant reports through the
 * same onLoginSuccess.
 */
public class LoginRequest extends BaseHttpRequester {
    private LoginResultListener listener;
    private String password;

    public LoginRequest(LoginResultListener listener) {
        super(1);
        this.listener = listener;
    }

    /**
     * 第三方登录
     *
     * @param qq
     */
    public void loginWithQq(LoginRequestBean.QQInfo qq) {
        // Each call builds a fresh bean of device and client fields. Each login method then sets
        // only its own grant and account type.
        LoginRequestBean lb = forceLogin();
        lb.grant_type = "password";
        lb.account_type = "THIRD_QQ";
        lb.thridAppId = "YOUR_QQ_APP_ID";
        List<NameValuePair2> formParams = BeanUtils.toNameValuePairs(lb);
        // QQ fields get a "qq." prefix so they stay distinct from the bean's own field names after
        // addAll.
        List<NameValuePair2> qqParams = BeanUtils.toPrefixedNameValuePairs(qq, "qq.");
        formParams.addAll(qqParams);
        httpClient.postForm("/oauth/token/qq", formParams, null, false);
    }

    public void loginWithWeibo(LoginRequestBean.WeiboInfo weiboInfo) {
        LoginRequestBean lb = forceLogin();
        lb.grant_type = "password";
        lb.account_type = "THIRD_SINAWEIBO";
        List<NameValuePair2> formParams = BeanUtils.toNameValuePairs(lb);
        List<NameValuePair2> weiboParams = BeanUtils.toPrefixedNameValuePairs(weiboInfo, "sinaweibo.");
        formParams.addAll(weiboParams);
        httpClient.postForm("/oauth/token/sinaweibo", formParams, null, false);
    }

    public void login(String username, String password) {
        this.password = password;
        LoginRequestBean lb = forceLogin();
        lb.username = username;
        lb.password = password;
        lb.grant_type = "password";
        List<NameValuePair2> formParams = BeanUtils.toNameValuePairs(lb);
        httpClient.postForm("/oauth/token", formParams, null, false);
    }

    public void loginWithWechat(String oauthCode) {
        LoginRequestBean lb = forceLogin();
        lb.grant_type = "password";
        lb.account_type = "THIRD_WCHAT";
        lb.thridAppId = "YOUR_WECHAT_APP_ID";
        lb.oauthCode = oauthCode;
        List<NameValuePair2> params = BeanUtils.toNameValuePairs(lb);
        httpClient.postForm("/oauth/token/wechat", params, null, false);
    }

    /**
     * Static, and also used by AccountBindRequest to build the same payload. Build values and the
     * MAC address are read again on every call.
     */
    public static LoginRequestBean forceLogin(){
        LoginRequestBean data = new LoginRequestBean();
        data.appCode = "2";
        data.sysModel = android.os.Build.MODEL;
        data.deviceName = android.os.Build.DEVICE;
        data.sysVer = android.os.Build.VERSION.RELEASE;
        data.clientVer = DeviceUtils.getVersionName(App.getAppContext());;
        data.clientType = "1";
        data.deviceMAC = DeviceUtils.getMacAddress();
        data.channel = "examplechannel";
        return data;
    }

    /** Renews the stored token; the reply arrives as a login. */
    public void autoLogin() {
        refreshToken();
    }

    public void requestUserInfo() {
        List<NameValuePair2> headerParams = new ArrayList<NameValuePair2>();
        // The token is read from App when called, not when the request object was created.
        headerParams.add(new BasicNameValuePair("authorization", App.authToken));
        httpClient.putForm("/user/info", null, headerParams, false);
    }

    public void updateNickname(String nickName) {
        List<NameValuePair2> formParams = new ArrayList<NameValuePair2>();
        formParams.add(new BasicNameValuePair("value", nickName));
        httpClient.postForm("/user/nickName", formParams, null, false);
    }

    @Override
    public void onJsonSuccess(String json, String url, String methodType) {
        if (url.equals("/user/info")) {
            ResponseBean.UserInfoRes res = ConvertUtils.fromJsonWithDate(json, ResponseBean.UserInfoRes.class);
            UserBean.UserInfo userInfo = res.userInfo;
            // _id is fixed at 1, so the stored user is always the single row with key 1.
            // MemberRequest updates that row by id 1.
            userInfo.id = userInfo.userId;
            userInfo._id = 1;
            // Keeps a locally known birthday when the server sends a birth year of 0. For example,
            // cached 1990/5 and server 0/0 leaves 1990/5. Both fields are copied only when the
            // year is missing.
            if (App.getInstance().getUserInfo() != null && App.getInstance().getUserInfo().birthYear > 0 && userInfo.birthYear == 0) {
                userInfo.birthYear = App.getInstance().getUserInfo().birthYear;
                userInfo.birthMonth = App.getInstance().getUserInfo().birthMonth;
            }
            // Stored before the listener runs, so the callback sees the saved record.
            ObjectDao.getInstance().upsertWithRecordTime(userInfo);
            listener.onUserInfo(res);
        } else if (!url.equals("/setting/voices.do") && !url.equals("/user/nickName")) {
            LoginResponseBean loginResponse = ConvertUtils.fromJsonWithDate(json,LoginResponseBean.class);
            listener.onLoginSuccess(loginResponse);
        }
    }

    @Override
    public void onJsonError(String json, String url, String methodType) {
        Logger.logVerbose(url, json);
        listener.onLoginError(json);
    }

    @Override
    public void onBeanSuccess(BaseResponseBean baseResponse, String url, String methodType) {

    }

    public interface LoginResultListener {
        void onLoginSuccess(LoginResponseBean loginResponse);

        void onUserInfo(ResponseBean.UserInfoRes res);

        void onLoginError(String error);
    }
}
