/*
 * Turns maps of params and headers into Volley requests, puts them on App's shared queue, and
 * routes each reply or error to a ResponseCallback. sendRequest builds a plain string request,
 * upload builds a multipart one, requestGson sends a JSON body and parses the reply with Gson, and
 * requestParams builds a Gson-parsed request. The post and get overloads only choose the HTTP
 * method for sendRequest. Wherever the caller gives a header map, it takes the place of Volley's
 * defaults. postForm and downloadFile instead block on an Apache DefaultHttpClient and return
 * their result directly.
 */
package com.welbevo.smart.http;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welbevo.smart.App;
import com.welbevo.smart.bean.common.BaseResponseBean;
import com.welbevo.smart.utils.BeanUtils;
import com.welbevo.smart.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Builds Volley requests and hands them to the app-wide request queue; outcomes come back only
 * through ResponseCallback. The two private/static helpers at the end are blocking calls on the
 * Apache HttpClient instead.
 */
public class VolleyHelper {

    /**
     * postForm returns this on any exception, so a caller can tell a failure apart from a non-200
     * reply, which gives "".
     */
    public final String errorText = "GET_RESPONSE_TEXT_ERROR";
    /**
     * Compared with an exact, case-sensitive match against each response header name in postForm.
     */
    public final String cookieName = "Set-Cookie";
    private static VolleyHelper instance;

    /**
     * Created lazily on first call and shared by every caller; the instance holds only constant
     * fields, so no per-request state lives here.
     */
    public static VolleyHelper getInstance() {
        if (instance == null)
            instance = new VolleyHelper();
        return instance;
    }

    /**
     * Which method fires depends on the request kind: string requests (get, post, upload) call
     * onResult or onError, Gson requests call onBean (onResult when no reply class is given) or
     * onError.
     */
    public interface ResponseCallback {
        /**
         * Within this class, result is always true. Failures go to onError instead.
         */
        void onResult(boolean result, String string);

        /**
         * Receives Volley's error unchanged. Its networkResponse, when present, holds the status
         * and the body.
         */
        void onError(VolleyError error);

        /**
         * Receives the parsed reply from requestGson or requestParams when a reply class was
         * given.
         */
        void onBean(BaseResponseBean respBean);
    }

    /**
     * Both post overloads send params as a form body through sendRequest.
     */
    public void post(final String url, final ResponseCallback callback, final Map<String, String> params, final Map<String, String> headers) {
        sendRequest(url, callback, params, headers, Request.Method.POST);
    }

    /**
     * Both get overloads put params into the query string through sendRequest.
     */
    public void get(String url, final ResponseCallback callback, final Map<String, String> params, final Map<String, String> headers) {

        sendRequest(url, callback, params, headers, Request.Method.GET);
    }

    public void post(String url, ResponseCallback callback, Map<String, String> params, Map<String, String> headers, int retryCount) {
        sendRequest(url, callback, params, headers, Request.Method.POST);
    }

    public void get(String url, ResponseCallback callback, Map<String, String> params, Map<String, String> headers, int retryCount) {
        sendRequest(url, callback, params, headers, Request.Method.GET);
    }

    /**
     * GET puts params into the query string; every other method sends them as a form body through
     * getParams.
     */
    public void sendRequest(final String url, final ResponseCallback callback, final Map<String, String> params, final Map<String, String> headers, final int method) {
        // The full params are logged, values included.
        if (params != null) {
            Logger.logWithDefaultTag(params.toString());
        }
        Request<?> NetWorkRequest;
        if (method == Request.Method.GET) {
            String urlnew = url;
            // Example: url "/x" with params {a=1, b="x y"} becomes "/x?a=1&b=x%20y". Pair order
            // follows the map's key iteration, and keys and values are percent-encoded as UTF-8.
            if (params != null && params.size() > 0) {
                StringBuilder temp = new StringBuilder("?");
                Set<String> set = params.keySet();
                Iterator<String> it = set.iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    temp.append(Uri.encode(key));
                    temp.append("=");
                    temp.append(Uri.encode(params.get(key)));
                    temp.append("&");
                }
                // Removes the trailing "&" left by the loop; this relies on the loop running at
                // least once, which size() > 0 ensures.
                temp.deleteCharAt(temp.length() - 1);
                urlnew = url + temp.toString();
                Logger.logVerbose("http", urlnew);
            }
            // The GET request differs from the others only in its query string and in the "time"
            // header added in getHeaders.
            NetWorkRequest = new StringRequest(method, urlnew, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    handleResponse(response);
                }

                public void handleResponse(String response) {
                    Logger.logVerbose("http", response);
                    callback.onResult(true, response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.logVerbose("http", BeanUtils.describe(error));
                    callback.onError(error);
                }
            }) {
                // A caller-supplied header map is returned as is and mutated. Every call adds a
                // "time" entry holding the current epoch millis, and the caller's map keeps it
                // afterwards.
                @Override
                public Map<String, String> getHeaders() {
                    if (headers != null) {
                        headers.put("time", String.valueOf(System.currentTimeMillis()));
                        // only header names are logged, values may hold the authorization token
                        Logger.logVerbose("http", headers.keySet().toString());
                        return headers;
                    } else {
                        // With no caller headers this falls back to Volley's default headers. An
                        // AuthFailureError there yields null instead of propagating.
                        try {
                            return super.getHeaders();
                        } catch (AuthFailureError e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                }
            };
        } else {
            // No query string is built here. params reach the server only as the form body that
            // Volley encodes from getParams.
            NetWorkRequest = new StringRequest(method, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    handleResponse(response);
                }

                public void handleResponse(String response) {
                    Logger.logVerbose("http", response);
                    callback.onResult(true, response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.logVerbose("http", BeanUtils.describe(error));
                    callback.onError(error);
                }
            }) {
                // Volley calls this when it encodes the form body. params must not be null by
                // then, because toString is called on it.
                @Override
                protected Map<String, String> getParams() {
                    Logger.logWithDefaultTag(params.toString());
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() {
                    // Unlike the GET branch, this branch adds no "time" entry and returns the
                    // caller's map unchanged.
                    if (headers != null) {
                        return headers;
                    } else {
                        try {
                            return super.getHeaders();
                        } catch (AuthFailureError e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                }
            };
        }

        // The request only starts once it is on the queue. The callback methods run when Volley
        // delivers the result, not before this method returns.
        App.getInstance().addRequest(NetWorkRequest);
    }


    public void upload(final String url, final ResponseCallback callback, final Map<String, String> params, final Map<String, String> headers, Map<String, File> files) {
        if (params != null) {
            Logger.logWithDefaultTag(params.toString());
        }
        // MultipartRequest receives the files and params and builds the body layout itself. Only
        // the headers are decided here.
        MultipartRequest NetWorkRequest = new MultipartRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            public void handleResponse(String response) {
                Logger.logVerbose("http", response);
                callback.onResult(true, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logVerbose("http", BeanUtils.describe(error));
                callback.onError(error);
            }
        }, files, params) {
            @Override
            public Map<String, String> getHeaders() {
                if (headers != null) {
                    return headers;
                } else {
                    try {
                        return super.getHeaders();
                    } catch (AuthFailureError e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        };
        // Queued at once. The callback fires later, when Volley delivers the outcome.
        App.getInstance().addRequest(NetWorkRequest);
    }

    /**
     * params is sent as a JSON body. The reply is parsed into clz and reaches the caller through
     * onBean, or is kept as raw text when clz is null and reaches it through onResult. The return
     * value is always null.
     */
    public <T extends BaseResponseBean> T requestGson(int requestMethod, String url, final ResponseCallback callback, final Object params, final Class<T> clz, final Map<String, String> headers) {

        // The raw Class cast lets a Class<T> reach a GsonBodyRequest<Object>. A null clz makes
        // GsonBodyRequest fall back to plain text.
        GsonBodyRequest<Object> rq = new GsonBodyRequest<Object>(requestMethod, url, params, (Class) clz, new Response.Listener<Object>() {
            @Override
            public void onResponse(final Object response) {
                handleBean(response);
            }

            public void handleBean(Object response) {
                // A String reply means clz was null. Anything else was parsed into clz, which
                // extends BaseResponseBean, so the cast holds.
                if (response instanceof String) {
                    callback.onResult(true, (String) response);
                } else {
                    callback.onBean((BaseResponseBean) response);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the string requests, errors here are not logged before they reach the
                // callback.
                callback.onError(error);
            }
        }) {
            // Caller headers replace Volley's defaults entirely rather than adding to them.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headers != null) {
                    return headers;
                } else
                    return super.getHeaders();
            }
        };
        App.getInstance().addRequest(rq);
        return null;
    }

    /**
     * The return value is always null; results arrive only through the callback.
     */
    public <T extends BaseResponseBean> T requestParams(int requestMethod, String url, final ResponseCallback callback, final Class<T> clz, final Map<String, String> headers) {

        // GsonRequest parses the reply into clz. No body object is passed, so anything sent comes
        // from getParams.
        GsonRequest<T> rq = new GsonRequest<T>(requestMethod, url, clz, new Response.Listener<T>() {
            @Override
            public void onResponse(final T response) {
                handleBean(response);
            }

            public void handleBean(T response) {
                // The parsed reply always goes to onBean. This path never calls onResult.
                callback.onBean(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return headers;
            }
        };
        App.getInstance().addRequest(rq);
        return null;
    }

    /**
     * Blocking form POST. It returns the body text on status 200, "" on any other status, and
     * errorText on any exception. It must not run on Android's main thread, where network calls
     * throw.
     */
    private String postForm(DefaultHttpClient httpClient,
                            String url,
                            List<NameValuePair> params,
                            List<NameValuePair> customHeaders,
                            String charset) {
        // A null client is replaced by a new DefaultHttpClient on each call, and nothing keeps it
        // afterwards.
        if (httpClient == null) {
            httpClient = new DefaultHttpClient();
        }

        // Stays "" for any reply with a status other than 200.
        String result = "";
        HttpPost request = new HttpPost(url);
        // Both timeouts are 15000 ms = 15 s. They are written into the client's own params, so a
        // client passed in keeps them for its later requests.
        httpClient.getParams().setParameter("http.connection.timeout", 15000); //设置连接超时
        httpClient.getParams().setParameter("http.socket.timeout", 15000); //设置请求超时

        try {
            // charset is used both to form-encode params here and to decode the reply text below.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, charset);
            request.setEntity(entity);
            // addHeader appends, so a name that appears twice in customHeaders is sent twice.
            if (customHeaders != null && customHeaders.size() > 0) {
                for (int i = 0; i < customHeaders.size(); i++) {
                    NameValuePair header = customHeaders.get(i);
                    request.addHeader(header.getName(), header.getValue());
                }
            }

            HttpResponse response = httpClient.execute(request);
            Header[] responseHeaders = response.getAllHeaders();
            for (Header header : responseHeaders) {
                if (cookieName.equals(header.getName())) {

                }
            }

            // Non-200 responses leave result as "" and their body is not read.
            if (response.getStatusLine().getStatusCode() == 200) {
                // Reads the whole reply into memory as text, decoded with charset.
                result = EntityUtils.toString(response.getEntity(), charset);
            }
        } catch (Exception e) {
            // Every failure, timeouts included, becomes errorText. The exception's message is only
            // logged.
            Logger.logInfo("HttpHelper error>>", e.getMessage() + "");
            result = errorText;
        }
        return result;
    }

    /**
     * Blocking download. It returns 1 only when the status is 200 and the whole body was written,
     * and 0 for any other status or any exception.
     */
    public static int downloadFile(DefaultHttpClient httpClient, String url, String fileurl) {
        // Stays 0 unless the copy loop runs to the end of the stream.
        int result = 0;
        if (httpClient == null) {
            httpClient = new DefaultHttpClient();
        }
        FileOutputStream fos = null;

        try {
            // The file is opened, and so created or truncated, before the request is sent. A
            // failed or non-200 download therefore leaves an empty or partial file at fileurl.
            fos = new FileOutputStream(fileurl);
            HttpGet httpGet = new HttpGet(url);
            // 5 s to connect and 15 s between reads. Like postForm, these stay set on a client
            // that was passed in.
            httpClient.getParams().setParameter("http.connection.timeout", 5000); //设置连接超时
            httpClient.getParams().setParameter("http.socket.timeout", 15000);    //设置请求超时
            // Blocks the calling thread until the status line arrives or a timeout fires.
            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                InputStream in = entity.getContent();
                // 5 * 1024 = 5120-byte copy buffer.
                byte[] buffer = new byte[5 * 1024];
                int len;
                // read returns -1 only at end of stream. It may fill less than the buffer, so only
                // the first len bytes are written each time.
                while ((len = in.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                // result becomes 1 only after the last bytes have been flushed to the file.
                fos.flush();
                result = 1;
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so the caller only sees the 0 returned.
            e.printStackTrace();
        } finally {
            // The file stream is closed on every path, including after an exception. A failed
            // close is only printed.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

}
