/*
 * Groups two BaseResponseBean subclasses, one carrying user info and one carrying a track number
 * and report id.
 */
package com.welbevo.smart.bean.common;

public class ResponseBean {
    public static class UserInfoRes extends BaseResponseBean {
        public UserBean.UserInfo userInfo;
    }

    public static class ResultAddHealthBean extends BaseResponseBean {
        public int trackNo = 0;
        public int reportId = 0;

    }

    private String reqResult;
}
