/*
 * Token reply after login, which adds the user id, expiry, refresh token, token type and scope to
 * the common fields; AccessBean keeps the same token values in the local access_bean table.
 */
package com.welbevo.smart.bean.common;

import com.welbevo.smart.bean.BaseDataObject;

/**
 * <p>
 * Description
 * </p>
 */
public class LoginResponseBean extends BaseResponseBean {

    public int userId;

    public int expires_in;

    public String refresh_token;

    public String token_type;

    public String scope;


    public static class AccessBean extends BaseDataObject {

        /**
         * Column names mirror the AccessBean fields plus the inherited _id, id and recordTime, so
         * values can be mapped by name; appId has no column.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS" +
                " access_bean(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " id INTEGER," +
                "access_token  varchar," +
                "expires_in INTEGER," +
                "refresh_token varchar," +
                "scope varchar," +
                "recordTime varchar(20)," +
                "token_type varchar(10)" + ")";

        public String access_token;
        public int expires_in;
        public String refresh_token;
        public String scope;
        public String token_type;

    }
}
