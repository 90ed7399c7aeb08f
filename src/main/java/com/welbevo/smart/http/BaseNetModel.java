/*
 * Implements HttpApi by building each request's URL, checking connectivity, and handing the
 * request to the HttpRequestManager singleton together with an anonymous ResponseListener. A URL
 * is either the path as given or the path appended to AppConstants.ApiEndpoints.TEST_HOST. Each
 * listener sends its success or error text back through notifyResult, notifyResultFields or
 * notifyBeanResult. Those methods forward it to the single BeanResponseCallback and
 * MapResponseCallback set on the model. When the model is offline or has no context, the same
 * notify methods are called at once with success false and an empty result, so callers learn of
 * the request through the same path either way. The shared destroyed flag links the lifecycle
 * methods to delivery: cancel sets it and silences every later notification until bind clears it.
 */
package com.welbevo.smart.http;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.welbevo.smart.bean.common.BaseResponseBean;
import com.welbevo.smart.constants.AppConstants;
import com.welbevo.smart.utils.BeanUtils;
import com.welbevo.smart.utils.ConvertUtils;
import com.welbevo.smart.utils.Logger;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseNetModel implements HttpApi {
    /**
     * Used to build the NetworkMonitor and to get the HttpRequestManager instance. It is also the
     * identity that cancel compares against.
     */
    private Context context;
    /**
     * Set by cancel and cleared by bind; while it is true, the notify methods drop every result.
     * It is volatile so that a write from cancel is visible to whichever thread runs the notify
     * methods.
     */
    volatile boolean destroyed = false;
    /**
     * Created on the first isReady call that has a non-null context, then kept for the life of the
     * model; bind does not replace it.
     */
    private NetworkMonitor networkChecker;


    /**
     * Stores the context only. destroyed starts false, so results are delivered even if bind is
     * never called.
     */
    public BaseNetModel(Context context) {
        this.context = context;
    }

    @Override
    public void cancel(Context context) {
        if (this.context == context) {
            this.destroyed = true;
        }
    }

    @Override
    public void bind(Context context) {
        // Rebinds to a new context and re-enables notifications. The NetworkMonitor built earlier
        // is kept.
        this.context = context;
        this.destroyed = false;
    }

    @Override
    public boolean isReady() {
        // Every request method checks this before sending. With no context the answer is false
        // without creating a monitor.
        if (context == null){
            return false;
        }
        if (networkChecker == null){
            this.networkChecker = new NetworkMonitor(context);
        }
        return this.networkChecker.isConnected();
    }

    /**
     * Single callback slot: setCallback replaces any earlier callback, so only the last one set
     * receives the results of every request made on this model.
     */
    public BeanResponseCallback listener;

    /**
     * Receives the same results plus a name-to-value map built from the request's params or from
     * the bean's public fields.
     */
    public MapResponseCallback mapListener;

    @Override
    public void setCallback(BeanResponseCallback callback){
        this.listener = callback;
    }
    @Override
    public void setListener(MapResponseCallback listener) {
        mapListener = listener;
    }
    /**
     * 使用post方式上传文件
     *
     * @param path
     * @param params
     * @param headers
     * @param files
     * @param code
     * @param isFullUrl path 是否为完整地址
     */
    @Override
    public void postMultipartWithFilesType(final String path, final List<NameValuePair> params, final List<NameValuePair> headers, final Map<String, File> files,boolean isFullUrl, final int code) {
        // Argument order differs here: postWithFiles takes code before isFullUrl.
        postWithFiles(path, params, headers, files, code,isFullUrl);
    }

    /**
     * 使用post方式上传文件
     *
     * @param path
     * @param params
     * @param headers
     * @param files
     * @param isFullUrl path 是否为完整地址
     */
    @Override
    public void postMultipartWithFiles(final String path, final List<NameValuePair> params, final List<NameValuePair> headers, final Map<String, File> files,boolean isFullUrl) {
        // Reports code 0 to the listeners for this upload.
        postWithFiles(path, params, headers, files, 0,isFullUrl);
    }

    @Override
    public void postForm(final String path, final List<NameValuePair> params, final List<NameValuePair> headers,boolean isFullUrl) {
        // Delegates with code 0.
        postFormType(path, params, headers, isFullUrl, 0);
    }

    @Override
    public void postBeanAs(final String path, final Object bean, final List<NameValuePair> headers,  boolean isFullUrl, final Class itemType) {
        // Passing itemType makes requestJson parse the reply with Gson and report a
        // BaseResponseBean through notifyBeanResult; code is fixed at 0.
        requestJson(path, bean, headers, isFullUrl,itemType, 0);
    }

    @Override
    public void postBeanWithType(final String path, final Object bean, final List<NameValuePair> headers,  boolean isFullUrl, final int code) {
        // A null itemType makes requestJson pass the raw reply text on through notifyResult.
        requestJson(path, bean, headers, isFullUrl, null, code);
    }

    /**
     * 使用get方式提交对象的字段
     *
     * @param path
     * @param bean
     * @param headers
     * @param isFullUrl
     */
    @Override
    public void postBean(final String path, final Object bean, final List<NameValuePair> headers,  boolean isFullUrl) {
        // The URL rule shared by every request here: with isFullUrl the path is used as given,
        // otherwise it is appended to TEST_HOST, so a path "/user" becomes TEST_HOST + "/user".
        String url = "";
        if (isFullUrl){
            url = path;
        }else {
            url = AppConstants.ApiEndpoints.TEST_HOST + path;
        }
        if (!isReady()){
            // The bean is passed so that the map listener still gets its public fields even though
            // nothing was sent.
            notifyResultFields(false, "", path, 0, bean, "GET");
            return;
        }
        // Sends the request through HttpRequestManager.getWithBean, which receives the bean
        // itself; the reply arrives as an Object and is cast to String.
        HttpRequestManager.getInstance(context).getWithBean(url, new HttpClient.ResponseListener() {
            @Override
            public void onSuccess(Object resultObj) {
                onSuccessText((String) resultObj);
            }

            public void onSuccessText(String resultObj) {
                // Success passes null params, so the map listener gets an empty map here rather
                // than the bean's fields.
                notifyResult(true, resultObj, path, 0, null, "GET");
            }

            @Override
            public void onError(final String errorMsg) {
                // On error the bean's fields are reported, unlike on success.
                notifyResultFields(false, errorMsg, path, 0, bean, "GET");
            }
        }, bean);
    }

    /**
     * 提交表单
     *
     * @param path
     * @param params
     * @param headers
     * @param code
     */
    @Override
    public void postFormType(final String path, final List<NameValuePair> params, final List<NameValuePair> headers, boolean isFullUrl, final int code) {
        String url = "";
        if (isFullUrl){
            url = path;
        }else {
            url = AppConstants.ApiEndpoints.TEST_HOST + path;
        }
        // code is only passed through to the listeners; nothing here repeats a request.
        if (!isReady()){
            // The offline failure still reports the form params to the map listener.
            notifyResult(false, "", path, code, params, "POST");
            return;
        }
        // Params and headers are turned into maps by ConvertUtils.toParamMap before sending.
        HttpRequestManager.getInstance(context).sendPostRequest(url, new HttpClient.ResponseListener() {
            @Override
            public void onSuccess(Object resultObj) {
                onSuccessText((String) resultObj);
            }

            public void onSuccessText(String resultObj) {
                Logger.logVerbose(path, resultObj.toString());
                // Success reports the original params, so the map listener can match the reply to
                // the form it sent.
                notifyResult(true, resultObj, path, code, params, "POST");
            }

            @Override
            public void onError(final String errorMsg) {
                Logger.logWithDefaultTag(errorMsg.toString());
                // Errors pass null params, so the map listener receives an empty map.
                notifyResult(false, errorMsg, path, code, null, "POST");
            }
        }, ConvertUtils.toParamMap(params), ConvertUtils.toParamMap(headers));
    }


    /**
     * 用Post传文件
     *
     * @param path
     * @param params
     * @param headers
     * @param files
     * @param code
     */
    public void postWithFiles(final String path, final List<NameValuePair> params, final List<NameValuePair> headers, final Map<String, File> files, final int code,boolean isFullUrl) {
        String url = "";
        if (isFullUrl){
            url = path;
        }else {
            url = AppConstants.ApiEndpoints.TEST_HOST + path;
        }
        if (!isReady()){
            notifyResult(false, "", path, code, params, "POST");
            return;
        }
        // Files go to uploadFiles together with params and headers converted to maps. deleteForm
        // and deleteFormType also come through here, with files null.
        HttpRequestManager.getInstance(context).uploadFiles(url, new HttpClient.ResponseListener() {
            @Override
            public void onSuccess(Object resultObj) {
                onSuccessText((String) resultObj);
            }

            public void onSuccessText(String resultObj) {
                Logger.logVerbose(path, resultObj);
                notifyResult(true, resultObj, path, code, params, "POST");
            }

            @Override
            public void onError(final String errorMsg) {
                // As with the other error paths, null params give the map listener an empty map.
                notifyResult(false, errorMsg, path, code, null, "POST");
            }
        }, ConvertUtils.toParamMap(params), ConvertUtils.toParamMap(headers), files);
    }

    /**
     * Returns null on every path, because responseBean is never assigned; the parsed reply is
     * delivered only through the callbacks.
     */
    public <T extends BaseResponseBean> T requestJson(final String path, Object bean, List<NameValuePair> headers,  boolean isFullUrl, final Class<T> itemType, final int code) {
        T responseBean = null;
        String url = "";
        if (isFullUrl){
            url = path;
        }else {
            url = AppConstants.ApiEndpoints.TEST_HOST + path;
        }
        // The URL and the bean, serialised by BeanUtils.toJsonString, are logged before the
        // readiness check, so they appear in the log even when nothing is sent.
        Logger.logVerbose("http", url);
        Logger.logWithDefaultTag(BeanUtils.toJsonString(bean));
        if (!isReady()){
            notifyResultFields(false, "", path, code, bean, "POST");
            return responseBean;
        }
        // The bean goes to HttpRequestManager.postWithBean, which sends it.
        HttpRequestManager.getInstance(context).postWithBean(url, new HttpClient.ResponseListener() {
            @Override
            public void onSuccess(Object resultObj) {
                onSuccessText((String) resultObj);
            }

            public void onSuccessText(String resultObj) {
                // itemType chooses the reporting path. With a type, the reply is parsed into that
                // BaseResponseBean subclass; without one, the raw text goes to notifyResult with
                // null params.
                if (itemType != null) {
                    // Parsing runs on the callback thread; a reply that is not valid JSON for
                    // itemType is reported as a failure with the reply text.
                    BaseResponseBean response;
                    try {
                        response = new Gson().fromJson(resultObj, itemType);
                    } catch (JsonSyntaxException e) {
                        onError(resultObj);
                        return;
                    }
                    // The bean is passed so that the map listener gets the bean's public fields
                    // alongside the parsed response.
                    notifyBeanResult(true, response, path, code, bean, "POST");
                } else {
                    notifyResult(true, resultObj, path, code, null, "POST");
                }
            }

            @Override
            public void onError(final String errorMsg) {
                notifyResultFields(false, errorMsg, path, code, bean, "POST");
            }
        }, bean);
        return responseBean;
    }

    /**
     * Runs get with code 0, so the request is sent through sendGetRequest.
     */
    @Override
    public void putForm(final String path, final List<NameValuePair> params, final List<NameValuePair> headers,boolean isFullUrl) {
        get(path, params, headers, isFullUrl,0);
    }

    public void get(final String path, final List<NameValuePair> params, final List<NameValuePair> headers, boolean isFullUrl, final int code) {
        String url = "";
        if (isFullUrl){
            url = path;
        }else {
            url = AppConstants.ApiEndpoints.TEST_HOST + path;
        }
        if (!isReady()){
            notifyResult(false, "", path, code, params, "GET");
            return;
        }
        // sendGetRequest receives params and headers already converted to maps by
        // ConvertUtils.toParamMap.
        HttpRequestManager.getInstance(context).sendGetRequest(url, new HttpClient.ResponseListener() {
            @Override
            public void onSuccess(Object resultObj) {
                onSuccessText((String) resultObj);
            }

            public void onSuccessText(String resultObj) {
                // Success reports the params; the error path below reports null, which gives the
                // map listener an empty map.
                notifyResult(true, resultObj, path, code, params, "GET");
            }

            @Override
            public void onError(final String errorMsg) {
                notifyResult(false, errorMsg, path, code, null, "GET");
            }
        }, ConvertUtils.toParamMap(params), ConvertUtils.toParamMap(headers));
    }

    @Override
    public void putBean(String path, Object bean, List<NameValuePair> headers,  boolean isFullUrl) {
        // Runs requestJson with no itemType and code 0, so the bean is sent through postWithBean
        // and the reply is passed on as raw text.
        requestJson(path, bean, headers, isFullUrl, null, 0);
    }

    /**
     * Uses putWithBean, whereas requestJson uses postWithBean. The reply is always
     * passed on as raw text.
     */
    @Override
    public void putBeanType(final String path, final Object bean, final List<NameValuePair> headers,  boolean isFullUrl, final int code) {
        String url = "";
        if (isFullUrl){
            url = path;
        }else {
            url = AppConstants.ApiEndpoints.TEST_HOST + path;
        }
        if (!isReady()){
            // The offline failure reports the bean's fields. Later success and error calls pass
            // null params, so the map listener then gets an empty map.
            notifyResultFields(false, "", path, code, bean, "PUT");
            return;
        }
        HttpRequestManager.getInstance(context).putWithBean(url, new HttpClient.ResponseListener() {
            @Override
            public void onSuccess(Object resultObj) {
                onSuccessText((String) resultObj);
            }

            public void onSuccessText(String resultObj) {
                notifyResult(true, resultObj, path, code, null, "PUT");
            }

            @Override
            public void onError(final String errorMsg) {
                notifyResult(false, errorMsg, path, code, null, "PUT");
            }
        }, bean);

    }

    /**
     * Multipart upload through uploadFilesWithPut. The code reported to the listeners is always 0.
     */
    @Override
    public void putMultipart(final String path, final List<NameValuePair> params, final List<NameValuePair> headers, final Map<String, File> files,boolean isFullUrl) {
        String url = "";
        if (isFullUrl){
            url = path;
        }else {
            url = AppConstants.ApiEndpoints.TEST_HOST + path;
        }
        if (!isReady()){
            notifyResult(false, "", path, 0, params, "PUT");
            return;
        }
        HttpRequestManager.getInstance(context).uploadFilesWithPut(url, new HttpClient.ResponseListener() {
            @Override
            public void onSuccess(Object resultObj) {
                onSuccessText((String) resultObj);
            }

            public void onSuccessText(String resultObj) {
                Logger.logVerbose(path, resultObj);
                notifyResult(true, resultObj, path, 0, params, "PUT");
            }

            @Override
            public void onError(final String errorMsg) {
                notifyResult(false, errorMsg, path, 0, null, "PUT");
            }
        }, ConvertUtils.toParamMap(params), ConvertUtils.toParamMap(headers), files);
    }

    @Override
    public void deleteForm(final String path, final List<NameValuePair> params, final List<NameValuePair> headers,boolean isFullUrl) {
        // Goes through postWithFiles with no files and code 0, so the request uses uploadFiles and
        // the results are labelled POST.
        postWithFiles(path, params, headers, null, 0,isFullUrl);
    }

    @Override
    public void deleteFormType(final String path, final List<NameValuePair> params, final List<NameValuePair> headers,  boolean isFullUrl, final int code) {
        // Same as deleteForm, but forwards the caller's code.
        postWithFiles(path, params, headers, null, code,isFullUrl);
    }

    /**
     * Delegates to get with code 0.
     */
    @Override
    public void getForm(final String path, final List<NameValuePair> params, final List<NameValuePair> headers,boolean isFullUrl) {
        get(path, params, headers, isFullUrl,0);
    }

    /**
     * Delegates to get with the caller's code.
     */
    @Override
    public void getFormType(final String path, final List<NameValuePair> params, final List<NameValuePair> headers,boolean isFullUrl, final int code) {
        get(path, params, headers, isFullUrl,code);
    }

    @Override
    public void getList(final String path, final List<NameValuePair> params, final List<NameValuePair> headers,boolean isFullUrl) {
        String url = "";
        if (isFullUrl){
            url = path;
        }else {
            url = AppConstants.ApiEndpoints.TEST_HOST + path;
        }
        if (!isReady()){
            notifyResult(false, "", path, 0, params, "delete");
            return;
        }
        // Uses sendRequest, passing the extra argument 3 to HttpRequestManager as given. Every
        // result from this method is labelled "delete".
        HttpRequestManager.getInstance(context).sendRequest(url, new HttpClient.ResponseListener() {
            @Override
            public void onSuccess(Object resultObj) {
                onSuccessText((String) resultObj);
            }

            @Override
            public void onError(final String errorMsg) {
                Logger.logWithDefaultTag(errorMsg.toString());
                notifyResult(false, errorMsg, path, 0, null, "delete");
            }

            public void onSuccessText(String resultObj) {
                Logger.logVerbose(path, resultObj.toString());
                notifyResult(true, resultObj, path, 0, params, "delete");
            }
        }, ConvertUtils.toParamMap(params), ConvertUtils.toParamMap(headers), 3);

    }


    /**
     * Logs every result, even after cancel, and then delivers it only while the model is not
     * destroyed. The bean callback gets the text and the method label. The map callback gets
     * params as a name-to-value map, which is empty when params is null; a later duplicate name
     * overwrites an earlier one, so [a=1, a=2] gives {a=2}. An exception from either callback is
     * swallowed, and one thrown by the bean callback also keeps the map callback from running.
     */
    public void notifyResult(final boolean success, final String result, final String path, final int code, List<NameValuePair> params, String method) {
        // All three notify methods lock on the model, so deliveries from concurrent requests on
        // one model never run at the same time.
        synchronized (this) {
            Logger.logLongMessage("BaseNetModel>>>", path + "--" +  result);
            if (!destroyed) {
                synchronized (this) {
                    try {
                        if (listener != null) {
                            listener.onResult(success, result, path, code,method);
                        }
                        if (mapListener != null) {
                            Map<String, String> sourceMap = new HashMap<>();
                            NameValuePair pair;
                            for (int i = 0; params != null && i < params.size(); i++) {
                                pair = params.get(i);
                                sourceMap.put(pair.getName(), pair.getValue());
                            }
                            mapListener.onResult(success, result, path, code, sourceMap);
                        }
                    } catch (Exception e) {
                        // exceptions from callbacks are ignored
                    }
                }
            }
        }
    }

    /**
     * Like notifyResult, but the map is built by reflection from the public fields of fields,
     * including inherited public ones returned by getFields. Null values are skipped and the rest
     * are turned into strings with String.valueOf, so public id=5 and name=null give {id=5}.
     * Nothing is logged here. A null fields throws inside the outer try after the bean callback
     * has run, and the exception is swallowed. A reflection error is printed, logged under "back",
     * and the map callback is skipped.
     */
    public void notifyResultFields(final boolean success, final String result, final String path, final int code, Object fields, String method) {
        synchronized (this) {
            if (!destroyed) {
                synchronized (this) {
                    try {
                        if (listener != null) {
                            listener.onResult(success, result, path, code,method);
                        }
                        if (mapListener != null) {
                            Map<String, String> sourceMap = new HashMap<>();
                            Field[] fieldInfos = fields.getClass().getFields();
                            try {
                                for (Field field : fieldInfos) {
                                    if (field.get(fields) != null) {
                                        sourceMap.put(field.getName(), String.valueOf(field.get(fields)));
                                    }
                                }
                                mapListener.onResult(success, result, path, code, sourceMap);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.logInfo("back", e.getMessage());
                            }

                        }
                    } catch (Exception e) {
                        // exceptions from callbacks are ignored
                    }
                }
            }
        }
    }

    /**
     * Delivers like notifyResultFields, except that both callbacks are handed the parsed
     * BaseResponseBean instead of text. The bean's public fields still fill the map.
     */
    public void notifyBeanResult(final boolean success, final BaseResponseBean result, final String path, final int code, Object fields, String method) {
        synchronized (this) {
            if (!destroyed) {
                synchronized (this) {
                    try {
                        if (listener != null) {
                            listener.onResult(success, result, path, code,method);
                        }
                        if (mapListener != null) {
                            Map<String, String> sourceMap = new HashMap<>();
                            Field[] fieldInfos = fields.getClass().getFields();
                            try {
                                for (final Field field : fieldInfos) {
                                    if (field.get(fields) != null) {
                                        sourceMap.put(field.getName(), String.valueOf(field.get(fields)));
                                    }
                                }
                                mapListener.onResult(success, result, path, code, sourceMap);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.logInfo("back", e.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        // exceptions from callbacks are ignored
                    }
                }
            }
        }
    }

}
