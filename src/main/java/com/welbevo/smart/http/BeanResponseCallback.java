/*
 * Receives an HTTP result as success flag, message, status and extra string, plus either a
 * response id or a parsed bean.
 */
package com.welbevo.smart.http;

import com.welbevo.smart.bean.common.BaseResponseBean;

public interface BeanResponseCallback {
	public void onResult(boolean success, String responseId, String msg, int status, String iss);
	public void onResult(boolean success, BaseResponseBean responseBean, String msg, int status, String iss);
}
