/*
 * Singleton facade that turns request kinds into integer method codes for HttpClient.request,
 * passing url, params or a bean, files and the listener. getInstance builds the instance and
 * obtains the shared HttpClient only on the first call; later contexts are ignored. Methods taking
 * params log them first when they are not null.
 */
package com.welbevo.smart.http;

import android.content.Context;

import com.welbevo.smart.utils.Logger;

import java.io.File;
import java.util.Map;

public class HttpRequestManager { 

	private static HttpRequestManager instance;
	
	/**
	 * Shared by all calls and set only together with instance, so it is null until getInstance has
	 * run once.
	 */
	private static HttpClient requestQueue;

	public final String errorText = "GET_RESPONSE_TEXT_ERROR";

	public final String cookieHeader = "Set-Cookie";

	public static HttpRequestManager getInstance(Context context) {
		if (instance == null) {
			instance = new HttpRequestManager();
			requestQueue = HttpClient.getInstance(context);
		}
		return instance;
	}

	public void sendPutRequest(String url, HttpClient.ResponseListener listener,
			Map<String, String> params, Map<String, String> headers) {
		// sendPutRequest passes methodType 2, sendPostRequest passes 1 and sendGetRequest passes 0
		// to dispatchRequest.
		dispatchRequest(url, listener, params, headers, 2);
	}

	public void sendPostRequest(String url, HttpClient.ResponseListener listener,
			Map<String, String> params, Map<String, String> headers) {
		dispatchRequest(url, listener, params, headers, 1);
	}

	public void sendGetRequest(String url, HttpClient.ResponseListener listener,
			Map<String, String> params, Map<String, String> headers) {
		dispatchRequest(url, listener, params, headers, 0);
	}

	public void sendRequest(String url, HttpClient.ResponseListener listener,
			Map<String, String> params, Map<String, String> headers,
			int methodType) {
		dispatchRequest(url, listener, params, headers, methodType);
	}

	public void sendRequest2(String url, HttpClient.ResponseListener listener,
			Map<String, String> params, Map<String, String> headers,
			int methodType) {
		dispatchRequest(url, listener, params, headers, methodType);
	}

	/**
	 * Maps methodType to a code for HttpClient.request: 0 stays 0, 3 becomes 4, 2 becomes 5, and
	 * every other value becomes 2. So sendPostRequest's 1 falls to the last branch and is sent as
	 * 2, and an unknown value such as 7 is also sent as 2.
	 */
	public void dispatchRequest(String url, HttpClient.ResponseListener listener,
			Map<String, String> params, Map<String, String> headers,
			int methodType) {
        if (params != null) {
        	Logger.logWithDefaultTag(params.toString());
        }
				
		if (methodType==0) {
			requestQueue.request(url, 0, params, null, null, listener);
		}else if (methodType==3) {
			requestQueue.request(url, 4, params, null, null, listener);
		} else if(methodType==2){
			requestQueue.request(url, 5, params, null, null, listener);
		}else{
			requestQueue.request(url, 2, params, null, null, listener);
		}

	}

	/**
	 * Sends object as the request body with code 5, the same code dispatchRequest gives to
	 * methodType 2; params and files are passed as null.
	 */
	public void putWithBean(String url, HttpClient.ResponseListener<String> listener, Object object) {
			requestQueue.request(url, 5, null, object, null, listener);
		}

	/**
	 * Uses code 1, which differs from the 2 that sendPostRequest ends up passing.
	 */
	public void postWithBean(String url, HttpClient.ResponseListener<String> listener, Object object) {
		requestQueue.request(url, 1, null, object, null, listener);
	}

	public void getWithBean(String url, HttpClient.ResponseListener<String> listener, Object object) {
		requestQueue.request(url, 0, null, object, null, listener);
	}

	public void uploadFiles(String url, HttpClient.ResponseListener listener,
			Map<String, String> params, Map<String, String> headers,
			Map<String, File> files) {
		
        if (params != null) {
        	Logger.logWithDefaultTag(params.toString());
        }
		// Files travel with params in one request, using code 3 here and code 6 in uploadFilesWithPut.
		requestQueue.request(url, 3, params, null, files, listener);
	}
	public void uploadFilesWithPut(String url, HttpClient.ResponseListener listener,
			Map<String, String> params, Map<String, String> headers,
			Map<String, File> files) {
		
        if (params != null) {
        	Logger.logWithDefaultTag(params.toString());
        }
		requestQueue.request(url, 6, params, null, files, listener);
	}

}
