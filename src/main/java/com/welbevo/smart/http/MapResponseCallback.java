/*
 * Receives an HTTP result as success flag, message, status and response headers, with the data
 * either as a string or as an object.
 */
package com.welbevo.smart.http;

import java.util.Map;

public interface MapResponseCallback {
    public void onResult(boolean success, String data, String msg, int status, Map<String, String> headers);
    public void onResult(boolean success, Object data, String msg, int status, Map<String, String> headers);
}
