package com.welbevo.smart.account;

import android.content.ContentValues;

import com.welbevo.smart.App;
import com.welbevo.smart.base.BaseHttpRequester;
import com.welbevo.smart.bean.common.BaseResponseBean;
import com.welbevo.smart.bean.common.BindBean;
import com.welbevo.smart.bean.common.UserBean;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.utils.ConvertUtils;
import com.welbevo.smart.utils.PrefsHelper;

public class PhoneBindRequest extends BaseHttpRequester {
    private PhoneBindListener listener;
    /**
     * Public and set by the caller. It is the value saved to prefs on a successful bind and
     * written by forceLogin, so set it before bindPhone.
     */
    public String phone;

    public PhoneBindRequest(PhoneBindListener listener) {
        this.listener = listener;
    }

    public void requestPhoneCode(BindBean.RequestCode code) {
        httpClient.putForm("/user/account/bind/phonecode", code, null, false);
    }

    public void bindPhone(BindBean.RequestBindPhone bindPhone) {
        httpClient.putForm("/user/account/bind/phone", bindPhone, null, false);
    }

    @Override
    public void onJsonSuccess(String json, String url, String methodType) {
        if ("/user/account/bind/phone".equals(url)) {
            BaseResponseBean res = ConvertUtils.fromJsonWithDate(json,BaseResponseBean.class);
            // An HTTP success alone is not enough; resultCode must equal SUCCESS. The constant
            // comes first, so a null resultCode gives false instead of throwing.
            if (BaseResponseBean.ResultCode.SUCCESS.equals(res.resultCode)) {
                PrefsHelper.putValue(App.getAppContext(), "binds", "phone", phone);
                listener.onPhoneBound();
            } else {
                listener.onPhoneError(res.errCodeDes);
            }
        } else {
            // Any other url is treated as the code request's response.
            BindBean.BindCodeResponse res = ConvertUtils.fromJsonWithDate(json, BindBean.BindCodeResponse.class);
            if (BaseResponseBean.ResultCode.SUCCESS.equals(res.resultCode)) {
                listener.onPhoneCodeSent(res);
            } else {
                listener.onPhoneError(res.errCodeDes);
            }
        }
    }

    @Override
    public void onJsonError(String json, String url, String methodType) {
        listener.onPhoneError(json);
    }

    /**
     * Writes phone as userName in memory and in the row keyed by the cached user's _id.
     * getUserInfo must be non-null.
     */
    public void forceLogin() {
        App.getInstance().getUserInfo().userName = phone;
        ContentValues cv = new ContentValues();
        cv.put("userName", phone);
        ObjectDao.getInstance().updateByIdClass(App.getInstance().getUserInfo()._id, cv, UserBean.UserInfo.class);
    }

    @Override
    public void onBeanSuccess(BaseResponseBean baseResponse, String url, String methodType) {

    }

    public interface PhoneBindListener {
        void onPhoneBound();
        void onPhoneCodeSent(BindBean.BindCodeResponse resp);
        void onPhoneError(String error);
    }
}
