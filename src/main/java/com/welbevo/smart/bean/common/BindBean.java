/*
 * Groups the request and response bodies for password reset and change, verification codes and
 * account binding as static nested classes. Each one is built on its own, without a BindBean
 * instance, and the response types inherit the common reply fields.
 */
package com.welbevo.smart.bean.common;

import java.util.List;

/**
 * <p>
 * Description
 * </p>
 */

public class BindBean {

    public static class FindUpdatePwdReq{
        /**
         * "userName":"",
         "userType":"",
         "accountType":"2",
         "code":"",
         "newPasswd":""
         */
        public String userName;
        public String userType;
        public String accountType;
        public String code;
        public String newPasswd;
        /**
         * Preset to "2", the same default as LoginRequestBean.appCode, so callers need not set it.
         */
        public String appCode="2";
        public String smsId;
    }

    public static class UpdatePwdRequest {
        public String oldPwd;
        public String newPwd;
        public String userName;
        public String userType;
    }

    /**
     * codeImg and smsId come back with a requested code; the request beans here carry an smsId
     * field of the same name.
     */
    public static class BindCodeResponse extends BaseResponseBean {
        public String canUse;
        public String codeImg;
        public String smsId;
    }

    public static class RequestBindPhone {
        public String phoneNum;
        public String pwd;
        public String code;
        public String appCode;
        public int bindId;
        public String smsId;
    }


    public static class RequestCode {
        public String phoneNum;
        public String appCode;

    }

    public static class Binding {
        public long id;
        public String userId;
        public int appId;
        public String thirdHeadUrl;
        public String  thirdNickName;
        public String unionId;
        public String accountType;
        /**
         * 帐号名
         */
        public String userName;
        public String headUrl;
        public String nickName;
        /**
         * 性别，F：女，M:男
         */
        public String sex;
        public String bindDate;
        public int expiresIn;

    }

    /**
     * account holds a single binding and accounts holds a list of them, each described by Binding.
     */
    public static class BindingResult extends BaseResponseBean {
          public Binding account;
          public List<Binding> accounts;

    }
}
