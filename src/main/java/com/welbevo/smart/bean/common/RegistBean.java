/*
 * Request and response shapes for registration: a verification-code request with client and device
 * details, a registration request that adds sms id, code and password, and two responses extending
 * BaseResponseBean.
 */
package com.welbevo.smart.bean.common;

/**
 *
 * 类描述： 注册
 *
 */
public class RegistBean {

    /**
     *
     * RegistGetCode 类描述： 获取验证码
     *
     */
    public static class RegistGetCode {
        public String appCode;

        public String clientVer;
        public String channel;
        public String userName;
        public String sysModel;
        public String sysVer;
        public int clientType;
        public String deviceName;
        public String deviceMAC;

        /**
         * Defaults to "0" unless the caller sets another type.
         */
        public String userType = "0";
    }

    /**
     *
     * RegistReqBean 类描述： 注册请求
     *
     */
    public static class RegistReqBean extends RegistGetCode {

        /**
         * Inherits every code-request field, so one object carries the device details together
         * with the sms id, code and password.
         */
        public String smsId;
        public String code;

        public String pwd;
    }

    /**
     *
     * RegistCodeResponse 类描述： 获取验证码响应
     *
     */
    public static class RegistCodeResponse extends BaseResponseBean {
        public int id;
        public String canUse;
        public String smsId;
        public String codeImg;
        public String accountType;
    }

    /**
     *
     * RegistResponse 类描述： 注册响应
     *
     */
    public static class RegistResponse extends BaseResponseBean {
        public int id;
    }
}
