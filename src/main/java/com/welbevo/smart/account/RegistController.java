/*
 * Drives phone-number registration. requestPhoneCode asks the server to send a verification code,
 * and register submits the account with a code and an sms id. Both requests carry device details
 * filled in by fillDeviceInfo. Replies are routed by URL path to the matching RegistCallback
 * method: success replies are parsed into response beans, and errors are passed on as raw JSON.
 */
package com.welbevo.smart.account;

import android.os.Build;

import com.welbevo.smart.App;
import com.welbevo.smart.bean.common.BaseResponseBean;
import com.welbevo.smart.bean.common.RegistBean;
import com.welbevo.smart.base.BaseHttpRequester;
import com.welbevo.smart.utils.ConvertUtils;
import com.welbevo.smart.utils.DeviceUtils;
import com.welbevo.smart.utils.Logger;

public class RegistController extends BaseHttpRequester {
    private RegistCallback callback;

    public RegistController(RegistCallback callback) {
        super(1);
        this.callback = callback;
    }

    public void register(String userName, String pwd, String code, String smsId) {
        RegistBean.RegistReqBean registReqBean = new RegistBean.RegistReqBean();
        // RegistReqBean is passed where a RegistGetCode is expected, so it is a subtype and
        // carries the same device fields.
        fillDeviceInfo(registReqBean);
        registReqBean.userName = userName;
        registReqBean.pwd = pwd;
        registReqBean.code = code;
        registReqBean.smsId = smsId;
        httpClient.post("/account/regist/phone", registReqBean,null,false);
    }


    public void requestPhoneCode(String phoneNumber){
        RegistBean.RegistGetCode registGetCode = new RegistBean.RegistGetCode();
        fillDeviceInfo(registGetCode);
        registGetCode.userName = phoneNumber;
        httpClient.post("/account/regist/phonecode",registGetCode,null,false);
    }

    /**
     * Fills the device and client fields shared by both registration requests; clientType 1, the
     * channel and appCode "2" are fixed values, and the version comes from the app context.
     */
    private void fillDeviceInfo(RegistBean.RegistGetCode registGetCode) {
        registGetCode.sysModel = Build.MODEL;
        registGetCode.deviceName = Build.DEVICE;
        registGetCode.sysVer = Build.VERSION.RELEASE;
        registGetCode.sysModel = Build.MODEL;
        registGetCode.clientVer = DeviceUtils.getAppVersion(App.getAppContext());
        registGetCode.clientType = 1;
        registGetCode.deviceMAC = DeviceUtils.getMacAddress();
        registGetCode.channel = "jiancheng";
        registGetCode.appCode = "2";
    }

    @Override
    public void onBeanSuccess(BaseResponseBean bean, String url, String method) {

    }

    @Override
    public void onJsonSuccess(String json, String url, String method) {
        // Paths are compared exactly, so they must match the strings passed to post.
        if(url.equals("/account/regist/phonecode")){
            RegistBean.RegistCodeResponse response = ConvertUtils.fromJsonWithDate(json, RegistBean.RegistCodeResponse.class);
            callback.onCodeResponse(response);
        }else if(url.equals("/account/regist/phone")){
            RegistBean.RegistResponse response = ConvertUtils.fromJsonWithDate(json, RegistBean.RegistResponse.class);
            callback.onRegistResponse(response);
        }
    }

    @Override
    public void onJsonError(String json, String url, String method) {
        Logger.logVerbose(url,json);
        if(url.equals("/account/regist/phonecode")){
            callback.onCodeError(json);
        }else {
            callback.onRegistError(json);
        }
    }

    public interface RegistCallback{
        void onCodeResponse(RegistBean.RegistCodeResponse response);
        void onRegistResponse(RegistBean.RegistResponse response);
        void onCodeError(String error);
        void onRegistError(String error);
    }
}
