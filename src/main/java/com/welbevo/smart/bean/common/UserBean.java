/*
 * Holds SQL for creating two SQLite tables, user_info and user_account_info, along with bean
 * classes for a user's profile, the account's tokens and gender codes. Each statement uses CREATE
 * TABLE IF NOT EXISTS, so it can run on every start without error. However, adding a column here
 * does not change a table that already exists.
 */
package com.welbevo.smart.bean.common;

import com.welbevo.smart.bean.BaseDataObject;

/**
 * 
 * 类描述：User 登录用户账号信息
 *
 */
public class UserBean extends BaseDataObject {
    /**
     * Stores the birth date as separate year, month and day integer columns, while UserInfo
     * declares a single birthday string.
     */
    public static final String USERINFO_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS user_info("
            + "_id INTEGER PRIMARY KEY autoincrement,"
            + "id LONG," // id
            + "appId  INTEGER," // appId
            + "userId LONG," // userId
            + "loginPwd varchar(32)," // loginPwd
            + "userName varchar(32),"// userName
            + "userType varchar(8)," // userType
            + "isLocked varchar(5),"// isLocked
            + "isEnabled varchar(6)," // isEnabled
            + "isExpired varchar(6)," // isExpired
            + "relation varchar(32),"
            + "nickName varchar(32),"
            + "displayId varchar(32),"
            + "sex varchar(8)," // sex
            + "height INTEGER," // height
            + "weight INTEGER," // weight
            + "birthYear INTEGER,"// birthYear
            + "birthMonth INTEGER," //birthMonth
            + "birthDay INTEGER," // birthDay
            + "headUrl varchar(120),"// headUrl
            + "isDel varchar(5),"// isDel
            + "recordTime varchar(20),"
            + "gmtCreate varchar(20))";

    /**
     * Each UserAccountInfo field has a same-named column here; id, recordTime and the
     * autoincrement _id are added.
     */
    public static final String USER_ACCOUNT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS user_account_info("
            + "_id INTEGER PRIMARY KEY autoincrement,"
            + "id LONG,"
            + "appId  INTEGER," // appId
            + "accessToken varchar(64)," // accessToken
            + "refreshToken varchar(64),"// refreshToken
            + "userId LONG," // userId
            + "accountType varchar(10)," // accountType
            + "openId varchar(32),"
            + "unionId varchar(32),"
            + "userName varchar(30),"// userName
            + "tokenType varchar(32),"// tokenType
            + "accessTime varchar(20)," // accessTime
            + "expiresIn INTEGER," // expiresIn
            + "recordTime varchar(20),"
            + "gmtCreate varchar(20))";


    public static class UserInfo extends MemberInfo {
        public String loginPwd;
        public String userName;
        public String userType;
        public String isLocked;
        public String isEnabled;
        public String isExpired;
        public String displayId;

        @CustomAnno(canOverwrite = false)
        public String birthday;

    }

    /**
     * Unlike UserInfo, this is a plain class with no base type.
     */
    public static class UserAccountInfo {
        public int appId;
        public String accessToken;
        public String refreshToken;
        public long userId;
        public String accountType;
        public String openId;
        public String unionId;
        public String userName;
        public String tokenType;
        public String accessTime;
        public int expiresIn;
        public String gmtCreate;
    }

    /**
     * Single-letter gender codes.
     */
    public static class Gender {
        public static String FEMALE = "F";
        public static String MALE = "M";
    }

}
