/*
 * Implements HttpApi by running each request as a Runnable on a cached thread pool or on its own
 * thread, with HttpHelper making the HTTP call synchronously. GetTask builds a query string from
 * params or from a bean's public fields. PostTask chooses multipart, form, delete or JSON
 * according to which of its fields are set. Both tasks report through notifyResult or
 * notifyResultFields, which deliver to the single bean and map callbacks unless cancel has set
 * destroyed. The pool exists only between bind and cancel, and pool-based methods fail through the
 * listeners while executor is null. deleteForm, deleteFormType, getForm and startGetThread instead
 * use the deleteThread and getThread slots to allow one request at a time.
 */
package com.welbevo.smart.http;

import android.content.Context;
import android.net.Uri;

import com.welbevo.smart.constants.AppConstants;
import com.welbevo.smart.utils.CommonUtils;
import com.welbevo.smart.utils.Logger;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorNetModel implements HttpApi {
    /**
     * Set by cancel and cleared by bind; while it is true, both notify methods drop every result.
     */
    volatile boolean destroyed = false;
    /**
     * Used for readiness checks and for each task's HttpHelper. cancel compares it by reference.
     */
    private Context context;
    /**
     * deleteThread guards deleteForm and deleteFormType and is cleared by PostTask.run. getThread
     * guards getForm and startGetThread and is cleared by GetTask.run.
     */
    private Thread deleteThread;
    private Thread getThread;
    /**
     * Null until bind creates a cached pool, and null again after cancel shuts the pool down.
     * Every pool-based method treats null as not ready.
     */
    private ExecutorService executor;

    /**
     * Built lazily on the first isReady call that has a context, then reused.
     */
    private NetworkMonitor networkChecker;

    /**
     * Does not create the executor, so pool-based requests fail through the listeners until bind
     * is called.
     */
    public ExecutorNetModel(Context context) {
        this.context = context;
    }

    @Override
    public void cancel(Context context) {
        // Only the bound Context, compared by reference, cancels the model. shutdown lets tasks
        // already submitted run to the end, but their results are dropped because destroyed is set
        // first.
        if (this.context == context) {
            this.destroyed = true;
            executor.shutdown();
            executor = null;
        }
    }

    @Override
    public void bind(Context context) {
        this.context = context;
        // Creates a fresh cached thread pool on every call and re-enables notifications.
        executor = Executors.newCachedThreadPool();
        this.destroyed = false;
    }

    @Override
    public boolean isReady() {
        // Returns false without a context; otherwise it reports the NetworkMonitor's connectivity.
        if (context == null) {
            return false;
        }
        if (networkChecker == null) {
            this.networkChecker = new NetworkMonitor(context);
        }
        return this.networkChecker.isConnected();
    }

    /**
     * Single slot that receives every result on this model; setCallback replaces any earlier
     * callback.
     */
    public BeanResponseCallback listener;

    /**
     * Receives the result plus a map of the request's params or the bean's public fields.
     */
    public MapResponseCallback mapListener;

    @Override
    public void setCallback(BeanResponseCallback callback) {
        listener = callback;
    }

    @Override
    public void setListener(MapResponseCallback listener) {
        mapListener = listener;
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
    public void postFormType(final String path, final List<NameValuePair> params, final List<NameValuePair> headers,  boolean isFullUrl, final int code) {
        // Fails at once through the listeners when offline or after cancel has shut the pool down.
        // code is only forwarded to the callbacks.
        if (!isReady() || executor == null) {
            notifyResult(false, "", path, code, params, "POST");
            return;
        }
        // A PostTask with params and no files or timeout sends a form post through
        // HttpHelper.postForm.
        executor.execute(new PostTask(path, params, headers, isFullUrl, code));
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
    public void postMultipartWithFiles(String path, List<NameValuePair> params, List<NameValuePair> headers, Map<String, File> files, boolean isFullUrl) {
        if (!isReady() || executor == null) {
            notifyResult(false, "", path, 0, params, "POST");
            return;
        }
        // The files map makes PostTask.run take the multipart branch.
        executor.execute(new PostTask(path, params, headers, isFullUrl, 0, files));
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
    public void postMultipartWithFilesType(final String path, final List<NameValuePair> params, final List<NameValuePair> headers, final Map<String, File> files, boolean isFullUrl, final int code) {
        if (!isReady() || executor == null) {
            notifyResult(false, "", path, 0, params, "POST");
            return;
        }
        executor.execute(new PostTask(path, params, headers, isFullUrl, code, files));
    }


    @Override
    public void postForm(String path, List<NameValuePair> params, List<NameValuePair> headers,boolean isFullUrl) {
        if (!isReady() || executor == null) {
            notifyResult(false, "", path, 0, params, "POST");
            return;
        }
        executor.execute(new PostTask(path, params, headers, isFullUrl, 0));
    }

    @Override
    public void postBeanAs(String path, Object bean, List<NameValuePair> headers,  boolean isFullUrl, final Class itemType) {

    }

    /**
     * 提交带对象的表单
     *
     * @param path
     * @param headers
     * @param bean
     */
    @Override
    public void putBean(String path, Object bean, List<NameValuePair> headers,  boolean isFullUrl) {
        if (!isReady() || executor == null) {
            notifyResultFields(false, "", path, 0, bean, "POST");
            return;
        }
        // With a bean and no params, PostTask.run sends the bean as JSON through postJson and
        // labels the result POST.
        executor.execute(new PostTask(path, bean, headers, isFullUrl, 0));
    }

    /**
     * 提交带对象的表单
     *
     * @param path
     * @param headers
     * @param bean
     */
    @Override
    public void postBeanWithType(String path, Object bean, List<NameValuePair> headers,  boolean isFullUrl, final int code) {
        if (!isReady() || executor == null) {
            notifyResultFields(false, "", path, code, bean, "POST");
            return;
        }
        // Same JSON path as putBean, but forwards the caller's code.
        executor.execute(new PostTask(path, bean, headers, isFullUrl, code));
    }

    /**
     * 在单独的线程中提交表单,该线程未结束时忽略新的请求
     *
     * @param path
     * @param params
     * @param headers
     * @param code
     */
    @Override
    public void deleteFormType(final String path, final List<NameValuePair> params, final List<NameValuePair> headers,  boolean isFullUrl, final int code) {
        // Only one delete request is in flight at a time: while deleteThread is set, further calls
        // return with no callback. No readiness check is made here.
        if (deleteThread != null) {
            return;
        }
        if (deleteThread == null) {
            // The 15000 timeout is what makes PostTask.run send the request through
            // requester.delete. run only tests it for being positive, and the value itself is not
            // passed to HttpHelper.
            deleteThread = new Thread(new PostTask(path, params, headers, isFullUrl, code, 15000));
        }
        if (deleteThread != null) {
            // The thread is started directly, outside the pool. deleteThread is cleared at the end
            // of every PostTask.run, including tasks run on the pool.
            deleteThread.start();
        }
    }

    @Override
    public void deleteForm(final String path, final List<NameValuePair> params, final List<NameValuePair> headers, boolean isFullUrl) {
        if (deleteThread != null) {
            return;
        }
        if (deleteThread == null) {
            // Same as deleteFormType with code 0.
            deleteThread = new Thread(new PostTask(path, params, headers, isFullUrl, 0, 15000));
        }
        if (deleteThread != null) {
            deleteThread.start();
        }
    }


    /**
     * Pool-based GET, in which the params become the query string (see GetTask).
     */
    public void getPooled(String path, List<NameValuePair> params, List<NameValuePair> headers, boolean isFullUrl, int code) {
        // Fails through the listeners when offline or when no pool exists.
        if (!isReady() || executor == null) {
            notifyResult(false, "", path, code, params, "GET");
            return;
        }
        executor.execute(new GetTask(path, params, headers, isFullUrl, code));
    }

    @Override
    public void getList(String path, List<NameValuePair> params, List<NameValuePair> headers,  boolean isFullUrl) {
        if (!isReady() || executor == null) {
            // The offline failure is labelled POST, matching the PostTask that would have run.
            notifyResult(false, "", path, 0, params, "POST");
            return;
        }
        // Sent as a form post through PostTask with code 0.
        executor.execute(new PostTask(path, params, headers, isFullUrl, 0));
    }

    /**
     * 指定参数的表单
     *
     * @param path
     * @param params
     * @param headers
     */
    @Override
    public void putForm(final String path, final List<NameValuePair> params, final List<NameValuePair> headers,boolean isFullUrl) {
        if (!isReady() || executor == null) {
            notifyResult(false, "", path, 0, params, "GET");
            return;
        }
        // Runs a GetTask, so params are sent as query parameters.
        executor.execute(new GetTask(path, params, headers, isFullUrl, 0));
    }

    @Override
    public void putBeanType(String path, Object bean, List<NameValuePair> headers,  boolean isFullUrl, int code) {

    }

    @Override
    public void putMultipart(String path, List<NameValuePair> params, List<NameValuePair> headers, Map<String, File> files,  boolean isFullUrl) {

    }


    @Override
    public void postBean(final String path, final Object bean, final List<NameValuePair> headers,  boolean isFullUrl) {
        // The offline failure reports the bean's public fields to the map listener.
        if (!isReady() || executor == null) {
            notifyResultFields(false, "", path, 0, bean, "GET");
            return;
        }
        // A GetTask built from the bean appends its public fields to the URL as a query string and
        // sends a GET.
        executor.execute(new GetTask(path, bean, headers, isFullUrl, 0));
    }

    /**
     * Single-request GET guarded by getThread, with the same rule as getForm.
     */
    public void startGetThread(String path, List<NameValuePair> params, List<NameValuePair> headers,  boolean isFullUrl, int code) {
        if (getThread != null) {
            return;
        }
        if (getThread == null) {
            getThread = new Thread(new GetTask(path, params, headers, isFullUrl, code));
        }
        if (getThread != null) {
            // GetTask.run clears getThread when it finishes, including GetTasks run on the pool.
            getThread.start();
        }
    }

    /**
     * 指定参数的表单
     *
     * @param path
     * @param params
     * @param headers
     * @param code
     */
    @Override
    public void getFormType(final String path, final List<NameValuePair> params, final List<NameValuePair> headers,  boolean isFullUrl, final int code) {
        // Starts a new thread on every call, with no getThread guard, no readiness check and no
        // pool, so several of these calls can run at once.
        Thread thread = new Thread(new GetTask(path, params, headers, isFullUrl, code));
        thread.start();
    }

    @Override
    public void getForm(final String path, final List<NameValuePair> params, final List<NameValuePair> headers,  boolean isFullUrl) {
        // While getThread is set, getForm calls are dropped without any callback.
        if (getThread != null) {
            return;
        }
        if (getThread == null) {
            // Same as startGetThread with code 0.
            getThread = new Thread(new GetTask(path, params, headers, isFullUrl, 0));
        }
        if (getThread != null) {
            getThread.start();
        }
    }


    /**
     * Builds the full URL, query included, in the constructor on the caller's thread; run only
     * performs the request and reports the result. Whether paramList is null decides whether
     * results are reported with the params or with the bean's fields.
     */
    public class GetTask implements Runnable {
        /**
         * Always null when the constructor starts, so each task creates its own HttpHelper.
         */
        private HttpHelper requester;
        private String url;
        private String path;
        private Object body;
        private List<NameValuePair> paramList;
        private List<NameValuePair> headers;
        private int code = 0;

        public GetTask(String path, List<NameValuePair> params, List<NameValuePair> headers, boolean isFullUrl, int code) {

            if (requester == null) {
                requester = new HttpHelper(context);
            }
            if (isFullUrl) {
                url = path;
            } else {
                url = AppConstants.ApiEndpoints.TEST_HOST + path;
            }
            Logger.logDebug("http", "mHttpUrl--------------=" + url);
            this.path = path;
            // params become query parameters. For example, [a=1, b="x y"] turns
            // path into path?a=1&b=x%20y. Names and values are percent-encoded as UTF-8.
            this.paramList = params;
            this.headers = headers;

            // A null or empty list leaves the URL unchanged.
            if (paramList != null && paramList.size() > 0) {
                url += "?";
                NameValuePair pair;
                for (int i = 0; i < paramList.size(); i++) {
                    pair = paramList.get(i);
                    url += Uri.encode(pair.getName()) + "=" + Uri.encode(pair.getValue());
                    // The & goes only between pairs, never after the last one.
                    if (i < paramList.size() - 1) {
                        url += "&";
                    }
                }
            }
            this.code = code;
        }

        /**
         * Leaves paramList null, so results go through notifyResultFields with the bean.
         */
        public GetTask(String path, Object bean, List<NameValuePair> headers, boolean isFullUrl, int code) {
            if (requester == null) {
                requester = new HttpHelper(context);
            }
            if (isFullUrl) {
                url = path;
            } else {
                url = AppConstants.ApiEndpoints.TEST_HOST + path;
            }
            Logger.logDebug("http", "mHttpUrl--------------=" + url);
            this.path = path;
            this.body = bean;
            this.headers = headers;
            // Each public field with a non-null, non-blank value is appended as name=value,
            // percent-encoded, in the order getFields returns. For example, id=5 and name="x" give
            // ?id=5&name=x.
            if (bean != null) {
                // The ? is added whenever bean is non-null, even if no field qualifies, so a bean
                // with every field null gives "path?".
                url += "?";
                Field[] fieldInfos = bean.getClass().getFields();
                for (int i = 0; i < fieldInfos.length; i++) {
                    try {
                        if (fieldInfos[i].get(bean) != null && CommonUtils.isNotBlank(String.valueOf(fieldInfos[i].get(bean)))) {
                            // Only the value is encoded; the field name is appended as it is.
                            url += fieldInfos[i].getName() + "=" + Uri.encode(String.valueOf(fieldInfos[i].get(bean)));
                            if (i < fieldInfos.length - 1) {
                                url += "&";
                            }
                        }
                    } catch (Exception e) {
                        // A field that cannot be read is printed and skipped, and the loop goes on
                        // to the next field.
                        e.printStackTrace();
                    }
                }
            }
            this.code = code;
        }

        @Override
        public void run() {
            if (requester != null) {
                String response = requester.getWithHeaders(url, headers);
                Logger.logDebug("http", url + "," + response);
                // An empty reply or the GET_RESPONSE_TEXT_ERROR marker counts as failure, and that
                // reply string is passed on as the result.
                if ("".equals(response) || "GET_RESPONSE_TEXT_ERROR".equals(response)) {
                    // A task built with params reports the list; a bean task reports the bean's
                    // public fields instead.
                    if (paramList != null) {
                        notifyResult(false, response, path, code, paramList, "GET");
                    } else {
                        notifyResultFields(false, response, path, code, body, "GET");
                    }
                    // Clearing getThread lets the next getForm or startGetThread go ahead; this
                    // happens on the success path as well.
                    getThread = null;
                    return;
                }
                if (paramList != null) {
                    notifyResult(true, response, path, code, paramList, "GET");
                } else {
                    notifyResultFields(true, response, path, code, body, "GET");
                }

            }
            getThread = null;
        }
    }

    /**
     * Holds everything one request needs. run chooses the HttpHelper call by which fields are set:
     * files first, then params (delete when timeout is positive, otherwise a form post), otherwise
     * the body as JSON.
     */
    public class PostTask implements Runnable {
        private HttpHelper requester;
        private String url;
        private String path;
        private Object body;
        private List<NameValuePair> paramList;
        private List<NameValuePair> headers;
        private int code = 0;
        /**
         * -1 means not set; only the delete constructor sets it, and any positive value turns a
         * params request into a delete.
         */
        private int timeout = -1;
        /**
         * Non-null only through the files constructor, and then run takes the multipart branch
         * ahead of every other check.
         */
        private Map<String, File> files;

        /**
         * Leaves paramList null, so run sends body with postJson and reports through
         * notifyResultFields.
         */
        public PostTask(String path, Object bean, List<NameValuePair> headers,  boolean isFullUrl, int code) {
            if (requester == null) {
                requester = new HttpHelper(context);
            }
            if (isFullUrl) {
                url = path;
            } else {
                url = AppConstants.ApiEndpoints.TEST_HOST + path;
            }
            this.path = path;
            this.body = bean;
            this.headers = headers;
            this.code = code;
        }

        public PostTask(String path, List<NameValuePair> params, List<NameValuePair> headers,  boolean isFullUrl, int code) {
            if (requester == null) {
                requester = new HttpHelper(context);
            }
            if (isFullUrl) {
                url = path;
            } else {
                url = AppConstants.ApiEndpoints.TEST_HOST + path;
            }
            this.path = path;
            this.paramList = params;
            this.headers = headers;
            this.code = code;
        }


        /**
         * Used by the delete methods. requester.delete gets the URL and headers but not the
         * params, though the params are still reported to the map listener.
         */
        public PostTask(String path, List<NameValuePair> params, List<NameValuePair> headers,  boolean isFullUrl, int code, int timeout) {
            if (requester == null) {
                requester = new HttpHelper(context);
            }
            if (isFullUrl) {
                url = path;
            } else {
                url = AppConstants.ApiEndpoints.TEST_HOST + path;
            }
            this.timeout = timeout;
            this.path = path;
            this.paramList = params;
            this.headers = headers;
            this.code = code;
        }


        /**
         * If files is null, run falls through to the form branch, because params decide the next
         * check.
         */
        public PostTask(String path, List<NameValuePair> params, List<NameValuePair> headers,  boolean isFullUrl, int code, Map<String, File> files) {
            if (requester == null) {
                requester = new HttpHelper(context);
            }
            if (isFullUrl) {
                url = path;
            } else {
                url = AppConstants.ApiEndpoints.TEST_HOST + path;
            }
            this.path = path;
            this.paramList = params;
            this.headers = headers;
            this.code = code;
            this.files = files;
        }


        @Override
        public void run() {
            if (requester != null) {
                String response;
                if (files != null) {
                    response = requester.postMultipart(url, paramList, headers, files);
                } else if (paramList != null) {
                    if (timeout > 0) {
                        response = requester.delete(url, headers);
                    } else {
                        response = requester.postForm(url, paramList, headers);
                    }
                } else {
                    response = requester.postJson(url, body, headers);
                }
                Logger.logDebug("http", url + "," + response);
                // Uses the same failure rule as GetTask.run.
                if ("".equals(response) || "GET_RESPONSE_TEXT_ERROR".equals(response)) {
                    if (paramList != null) {
                        // Every result is labelled POST, including deletes, multipart uploads and
                        // JSON posts.
                        notifyResult(false, response, path, code, paramList, "POST");
                    } else {
                        notifyResultFields(false, response, path, code, body, "POST");
                    }

                    // Cleared on failure as well, so a failed delete does not block the next one.
                    deleteThread = null;
                    return;
                }
                if (paramList != null) {
                    notifyResult(true, response, path, code, paramList, "POST");
                } else {
                    notifyResultFields(true, response, path, code, body, "POST");
                }

            }
            deleteThread = null;
        }
    }


    /**
     * Logs each result before the destroyed check. The map loop has no null check: with null
     * params the exception is swallowed after the bean callback has run, and the map callback gets
     * nothing. With [a=1, a=2] the map holds {a=2}.
     */
    public void notifyResult(final boolean success, final String result, final String path, final int code, List<NameValuePair> params, String method) {
        // Locking on the model means results from pool threads and dedicated threads are delivered
        // one at a time.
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
                            for (int i = 0; i < params.size(); i++) {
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
     * The map is built by reflection from the public fields of fields, skipping nulls, so public
     * id=5 and name=null give {id=5}. A null fields is swallowed after the bean callback has run.
     * A reflection error is printed, logged under "back", and the map callback is skipped.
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
}
