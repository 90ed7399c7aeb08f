package com.welbevo.smart.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.welbevo.smart.App;
import com.welbevo.smart.bean.common.BaseResponseBean;
import com.welbevo.smart.constants.AppConstants.ApiEndpoints;
import com.welbevo.smart.utils.BeanUtils;
import com.welbevo.smart.utils.CommonUtils;
import com.welbevo.smart.utils.ConvertUtils;
import com.welbevo.smart.utils.Logger;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps HttpApi calls onto HttpHelper2. Relative URLs get ApiEndpoints.TEST_HOST in front unless
 * the external-link flag is set. Every outcome, including "no network", is reported through
 * deliver to listener and mapListener.
 */
public class BaseNetModel2 implements HttpApi {

    public BeanResponseCallback listener;
    public MapResponseCallback mapListener;

    private Context context;
    private NetworkMonitor networkChecker;
    /**
     * Read under the lock in deliver. Once set, all results are dropped until release clears it.
     */
    volatile boolean cancelled = false;

    public BaseNetModel2(Context context) {
        this.context = context;
    }

    /**
     * Re-arms delivery after init has cancelled it, and swaps in the given context.
     */
    @Override
    public void release(Context context) {
        this.context = context;
        cancelled = false;
    }

    /**
     * False when there is no context. The NetworkMonitor is built once, from the context held at
     * the first call, and kept even if release later changes the context.
     */
    @Override
    public boolean isReady() {
        if (context == null)
            return false;
        if (networkChecker == null)
            networkChecker = new NetworkMonitor(context);
        return networkChecker.isConnected();
    }

    @Override
    public void setConfig(BeanResponseCallback listener) {
        this.listener = listener;
    }

    @Override
    public void setListener(MapResponseCallback mapListener) {
        this.mapListener = mapListener;
    }

    /**
     * Acts only when given the same context this model holds. cancelled is set first so that
     * responses already in flight are dropped by deliver.
     */
    @Override
    public void init(Context context) {
        if (this.context == context) {
            this.cancelled = true;
            App.getInstance().getRequestQueue().cancelAll("");
        }
    }


    @Override
    public void postFormType(final String url, final List<NameValuePair2> params, List<NameValuePair2> heads, boolean isExternalLink, final int requestId) {
        // Example: url "/user/info" with isExternalLink false is sent to TEST_HOST + "/user/info".
        // The untouched url is what listeners receive.
        final String reqUrl = isExternalLink ? url : ApiEndpoints.TEST_HOST + url;
        if (isReady()) {
            HttpHelper2.getInstance().post(reqUrl, new HttpHelper2.ResponseCallback() {


                @Override
                public void onBean(BaseResponseBean respBean) {
                    Logger.logVerbose(url + ",onGsonResponse", BeanUtils.describe(respBean));
                    deliver(true, new Gson().toJson(respBean), url, requestId, params, "POST");
                }

                @Override
                public void onResult(boolean result, String string) {
                    Logger.logVerbose(url, string);
                    deliver(result, string, url, requestId, params, "POST");
                }

                @Override
                public void onError(VolleyError error) {
                    Logger.logWithDefaultTag(error.getMessage());
                    // Passes null as the param list, so mapListener gets an empty map.
                    deliver(false, error.getMessage(), url, requestId, null, "POST");
                }
            }, ConvertUtils.toParamMap(params), buildHeaders(heads));
        } else {
            // Without connectivity no request is sent. The failure is reported at once with an
            // empty string.
            deliver(false, "", url, requestId, params, "POST");
        }
    }

    @Override
    public void getForm(String url, List<NameValuePair2> params, List<NameValuePair2> heads, boolean useLocal) {
        getFormType(url, params, heads, useLocal, 0);
    }

    @Override
    public void getFormType(String url, List<NameValuePair2> params, List<NameValuePair2> heads, boolean useLocal, int requestId) {
        get(url, params, heads, useLocal, requestId);
    }

    @Override
    public void postForm(String url, List<NameValuePair2> params, List<NameValuePair2> heads, boolean isExternalLink) {
        postFormType(url, params, heads, isExternalLink, 0);
    }

    @Override
    public void putForm(String url, List<NameValuePair2> params, List<NameValuePair2> heads, boolean beExternalLink) {
        get(url, params, heads, beExternalLink, 0);
    }

    @Override
    public void postBean(final String url, final Object queryBean, List<NameValuePair2> heads, boolean isExternalLink) {
        final String reqUrl = isExternalLink ? url : ApiEndpoints.TEST_HOST + url;
        if (isReady()) {
            HttpHelper2.getInstance().requestGson(Request.Method.POST, reqUrl, new HttpHelper2.ResponseCallback() {

                @Override
                public void onResult(boolean result, String string) {
                    deliver(result, string, url, 0, null, "GET");
                }

                @Override
                public void onError(VolleyError error) {
                    deliver(false, error.getMessage(), url, 0, queryBean, "GET");
                }

                @Override
                public void onBean(BaseResponseBean respBean) {
                    deliver(true, respBean, url, 0, queryBean, "GET");
                }
            }, queryBean, BaseResponseBean.class, buildHeaders(heads));
        } else {
            deliver(false, "", url, 0, queryBean, "GET");
        }
    }

    @Override
    public void postBeanAs(String url, Object queryBean, List<NameValuePair2> heads, boolean isExternalLink, Class responseBeanClass) {
        postObject(url, queryBean, heads, isExternalLink, responseBeanClass, 0);
    }

    /**
     * The response is passed on as raw text.
     */
    @Override
    public void postBeanWithType(final String url, final Object queryBean, List<NameValuePair2> heads, boolean isExternalLink, final int requestId) {
        postObject(url, queryBean, heads, isExternalLink, null, requestId);
    }

    @Override
    public void putBean(String url, Object queryBean, List<NameValuePair2> heads, boolean isExternalLink) {
        postObject(url, queryBean, heads, isExternalLink, null, 0);
    }

    @Override
    public void putBeanType(final String url, final Object queryBean, List<NameValuePair2> heads, boolean isExternalLink, final int requestId) {
        final String reqUrl = isExternalLink ? url : ApiEndpoints.TEST_HOST + url;
        Logger.logVerbose("http", reqUrl);
        if (isReady()) {
            HttpHelper2.getInstance().requestGson(Request.Method.PUT, reqUrl, new HttpHelper2.ResponseCallback() {
                @Override
                public void onBean(BaseResponseBean respBean) {
                    deliver(true, respBean, url, requestId, queryBean, "POST");
                }

                @Override
                public void onResult(boolean result, String string) {
                    deliver(result, string, url, requestId, queryBean, "POST");
                }

                @Override
                public void onError(VolleyError error) {
                    deliver(false, error.getMessage(), url, requestId, queryBean, "POST");
                }
            }, queryBean, null, buildHeaders(heads));
        } else {
            deliver(false, "", url, requestId, queryBean, "POST");
        }
    }

    /**
     * A caller-supplied "authorization" entry wins. App.authToken is added only when none was
     * given and the token is not blank, and the key check is case-sensitive. content-type and
     * Accept are always overwritten with the JSON values.
     */
    private Map<String, String> buildHeaders(List<NameValuePair2> heads) {
        Map<String, String> mapHeader = heads != null ? ConvertUtils.toParamMap(heads) : new HashMap<String, String>();
        if (!mapHeader.containsKey("authorization")) {
            if (CommonUtils.isNotBlank(App.authToken)) {
                mapHeader.put("authorization", App.authToken);
            }
        }
        mapHeader.put("content-type", "application/json;charset=UTF-8");
        mapHeader.put("Accept", "application/json");
        return mapHeader;
    }

    @Override
    public void getList(final String url, final List<NameValuePair2> params, List<NameValuePair2> heads, boolean beExternalLink) {
        final String reqUrl = beExternalLink ? url : ApiEndpoints.TEST_HOST + url;
        if (isReady()) {
            HttpHelper2.getInstance().post(reqUrl, new HttpHelper2.ResponseCallback() {

                @Override
                public void onBean(BaseResponseBean respBean) {
                    Logger.logVerbose(url + ",onGsonResponse", BeanUtils.describe(respBean));
                    deliver(true, new Gson().toJson(respBean), url, 0, params, "POST");
                }

                @Override
                public void onResult(boolean result, String string) {
                    Logger.logVerbose(url, string);
                    deliver(result, string, url, 0, params, "POST");
                }

                @Override
                public void onError(VolleyError error) {
                    Logger.logWithDefaultTag(error.getMessage());
                    deliver(false, error.getMessage(), url, 0, null, "POST");
                }
            }, ConvertUtils.toParamMap(params), buildHeaders(heads), 3);
        } else {
            deliver(false, "", url, 0, params, "POST");
        }
    }

    @Override
    public void postMultipartWithFiles(String url, List<NameValuePair2> params, List<NameValuePair2> heads, Map<String, File> files, boolean beExternalLink) {
        upload(url, params, heads, files, 0, beExternalLink);
    }

    @Override
    public void postMultipartWithFilesType(String url, List<NameValuePair2> params, List<NameValuePair2> heads, Map<String, File> files, boolean beExternalLink, int type) {
        upload(url, params, heads, files, type, beExternalLink);
    }

    @Override
    public void putMultipart(String url, List<NameValuePair2> params, List<NameValuePair2> heads, Map<String, File> files, boolean beExternalLink) {

    }



    @Override
    public void deleteFormType(String url, final List<NameValuePair2> params, List<NameValuePair2> heads, boolean beExternalLink, final int type) {
        upload(url, params, heads, null, type, beExternalLink);
    }

    @Override
    public void deleteForm(String url, final List<NameValuePair2> params, List<NameValuePair2> heads, boolean beExternalLink) {
        upload(url, params, heads, null, 0, beExternalLink);
    }

    /**
     * type is passed to listeners as the request id. onBean only logs, because upload results
     * arrive through onResult.
     */
    public void upload(final String url, final List<NameValuePair2> params, final List<NameValuePair2> heads, Map<String, File> files, final int type, boolean beExternalLink) {
        final String reqUrl = beExternalLink ? url : ApiEndpoints.TEST_HOST + url;
        if (isReady()) {
            HttpHelper2.getInstance().upload(reqUrl, new HttpHelper2.ResponseCallback() {

                @Override
                public void onBean(BaseResponseBean respBean) {
                    Logger.logVerbose(url, BeanUtils.describe(respBean));
                }

                @Override
                public void onResult(boolean result, String string) {
                    Logger.logVerbose(url, string);
                    deliver(result, string, url, type, params, "POST");
                }

                @Override
                public void onError(VolleyError error) {
                    Logger.logWithDefaultTag(error.getMessage());
                    deliver(false, error.getMessage(), url, type, null, "POST");
                }
            }, ConvertUtils.toParamMap(params), buildHeaders(heads), files);
        } else {
            deliver(false, "", url, type, params, "POST");
        }

    }

    public void postObject(final String url, final Object queryBean, List<NameValuePair2> heads, boolean isExternalLink, Class responseBeanClass, final int requestId) {
        final String reqUrl = isExternalLink ? url : ApiEndpoints.TEST_HOST + url;
        Logger.logVerbose("http", reqUrl);
        if (isReady()) {
            HttpHelper2.getInstance().requestGson(Request.Method.POST, reqUrl, new HttpHelper2.ResponseCallback() {

                @Override
                public void onBean(BaseResponseBean respBean) {
                    deliver(true, respBean, url, requestId, queryBean, "POST");
                }

                @Override
                public void onResult(boolean result, String string) {
                    deliver(result, string, url, requestId, queryBean, "POST");
                }

                @Override
                public void onError(VolleyError error) {
                    deliver(false, error.getMessage(), url, requestId, queryBean, "POST");
                }
            }, queryBean, responseBeanClass, buildHeaders(heads));
        } else {
            deliver(false, "", url, requestId, queryBean, "POST");
        }
    }

    public void get(final String url, final List<NameValuePair2> params, List<NameValuePair2> heads, boolean beExternalLink, final int requestId) {
        final String reqUrl = beExternalLink ? url : ApiEndpoints.TEST_HOST + url;
        if (isReady()) {
            HttpHelper2.getInstance().get(reqUrl, new HttpHelper2.ResponseCallback() {

                @Override
                public void onResult(boolean result, String string) {
                    deliver(result, string, url, requestId, params, "GET");
                }

                @Override
                public void onError(VolleyError error) {
                    deliver(false, error.getMessage(), url, requestId, null, "GET");
                }

                // String GET requests only ever call onResult or onError, so this stays empty.
                @Override
                public void onBean(BaseResponseBean respBean) {
                }
            }, ConvertUtils.toParamMap(params), buildHeaders(heads));
        } else {
            deliver(false, "", url, requestId, params, "GET");
        }
    }

    /**
     * The lock is held while listeners run, so deliveries are serialized and a slow listener
     * delays all others. For mapListener, the pairs become a map, and a repeated name keeps its
     * last value.
     */
    public void deliver(boolean result, String string, String url, int requestId, List<NameValuePair2> list, String type) {
        synchronized (this) {
            Logger.logLongMessage("BaseNetModel>>>", url + "--" + string);
            if (!cancelled) {
                synchronized (this) {
                    try {
                        if (listener != null)
                            listener.onResult(result, string, url, requestId, type);
                        if (mapListener != null) {
                            Map<String, String> map = new HashMap<>();
                            // A null list gives an empty map.
                            for (int i = 0; list != null && i < list.size(); i++) {
                                NameValuePair2 item = list.get(i);
                                map.put(item.getName(), item.getValue());
                            }
                            mapListener.onResult(result, string, url, requestId, map);
                        }
                    } catch (Exception e) {
                        Logger.logWithDefaultTag(String.valueOf(e));
                    }
                }
            }
        }
    }

    /**
     * mapListener gets the public fields (inherited ones included) of list, read by reflection.
     * Null fields are skipped and other values go through String.valueOf. Example: public fields
     * id=5 and name=null give {id="5"}.
     */
    public void deliver(boolean result, String string, String url, int requestId, Object list, String type) {
        synchronized (this) {
            if (!cancelled) {
                synchronized (this) {
                    try {

                        if (listener != null)
                            listener.onResult(result, string, url, requestId, type);
                        if (mapListener != null) {
                            Map<String, String> map = new HashMap<>();
                            Field[] fields = list.getClass().getFields();
                            try {
                                for (Field field : fields) {
                                    if (field.get(list) != null) {
                                        map.put(field.getName(), String.valueOf(field.get(list)));
                                    }
                                }
                                mapListener.onResult(result, string, url, requestId, map);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.logInfo("back", e.getMessage());
                            }

                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Same as the Object overload, but forwards the parsed bean instead of text.
     */
    public void deliver(boolean result, BaseResponseBean string, String url, int requestId, Object list, String type) {
        synchronized (this) {
            if (!cancelled) {
                synchronized (this) {
                    try {

                        if (listener != null)
                            listener.onResult(result, string, url, requestId, type);
                        if (mapListener != null) {
                            Map<String, String> map = new HashMap<>();
                            Field[] fields = list.getClass().getFields();
                            try {
                                for (Field field : fields) {
                                    if (field.get(list) != null) {
                                        map.put(field.getName(), String.valueOf(field.get(list)));
                                    }
                                }
                                mapListener.onResult(result, string, url, requestId, map);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.logInfo("back", e.getMessage());
                            }

                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

}
