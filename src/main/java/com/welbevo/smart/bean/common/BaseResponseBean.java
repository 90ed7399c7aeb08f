/*
 * Common fields of server replies, which subclasses extend with their payload; callers compare
 * resultCode with ResultCode.SUCCESS or FAIL and read errCode together with errCodeDes for the
 * inner error.
 */
package com.welbevo.smart.bean.common;

import java.io.Serializable;

/**
 * <p>
 * Description STWL接口返回基类
 * </p>
 */
public class BaseResponseBean implements Serializable {

    /**
     * 错误码
     * 内层错误 errCode对应errCodeDes
     */
    public String returnCode;

    /**
     * 返回信息,供错误时候显示
     */
    public String returnMsg;

    public String errCode;

    public String errCodeDes;

    /**
     * 请求结果
     * {@link com.welbevo.smart.bean.common.BaseResponseBean.ResultCode}
     */
    public String resultCode;

    /**
     * 凭证
     */
    public String access_token;

    /**
     * 请求结果
     */
    public String reqResult;

    /**
     * These are plain static Strings, so compare them with equals rather than ==.
     */
    public static class ResultCode {

        public static String FAIL = "FAIL";

        public static String SUCCESS = "SUCCESS";
    }
}
