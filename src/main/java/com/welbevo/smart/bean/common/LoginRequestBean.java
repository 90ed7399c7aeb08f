/*
 * One request body shared by password, refresh_token and third-party logins. The caller fills only
 * the fields its login type needs; the rest stay null, except those given defaults here.
 * Third-party profile data travels in the nested QQInfo-shaped objects.
 */
package com.welbevo.smart.bean.common;

/**
 * <p>
 * Description
 * </p>
 */
public class LoginRequestBean {

    public String username;

    public String password;

    /**
     * 应用标识为：2
     */
    public String appCode="2";

    /**
     * 固定为：1
     */
    public String clientType="1";

    /**
     * 用户类型，默认为0
     */
    public String userType="0";


    /**
     * 刷新的凭证
     */
    public String refresh_token;

    public String thridAppId;


    /**
     * Has no default, unlike scope and appCode, so it stays null unless the caller sets it.
     */
    public String grant_type;

    /**
     * 默认为read
     */
    public String scope="read";

    public String channel;

    public String code;

    /**
     * 设备型号
     */
    public String sysModel;

    /**
     * 系统版本
     */
    public String sysVer;

    /**
     * 客户端版本号
     */
    public String clientVer;

    /**
     * 智能手环设备型号
     */
    public String deviceName;

    /**
     * 客户端key
     */
    public String app_key="YOUR_APP_KEY";

    /**
     * 授权码
     */
    public String oauthCode;

    /**
     * 智能手环厂商编号
     */
    public String plantformCode;

    /**
     * 设备的MAC地址
     */
    public String deviceMAC;

    public QQInfo qqInfo;

    public String client_id="YOUR_CLIENT_ID";

    public String account_type;

    /**
     * Third-party profile and token: expiresTime is text while expiresIn is a number, and picPath
     * with picName give an image location and file name.
     */
    public static class QQInfo{

        public String openId;
        public String nickName;
        public String headUrl;
        public String access_token;
        public String expiresTime;
        public int expiresIn;
        public String unionId;
        public String sex;
        /**
         * 图片地址
         */
        public String picPath;
        /**
         * 图片名称
         */
        public String picName;

    }


    /**
     * Typed as QQInfo, so it carries the same fields as qqInfo.
     */
    public QQInfo sinaweiboInfo;

    /**
     * Field names differ in case from QQInfo, such as openid and accessToken.
     */
    public static class WeiboInfo{

        public String openid;
        public String unionid;
        public String nickName;
        public String sex;
        public String picUrl;
        /**
         * 图片地址
         */
        public String picPath;
        /**
         * 图片名称
         */
        public String picName;
        public String accessToken;
    }

}
