/*
 * Sets the contract between requesters and a network model: requests go in through void methods,
 * and every answer comes back later through the two callbacks registered beforehand. The abstract
 * methods describe the shape of the HTTP call (form params, a JSON bean or multipart files), and
 * their int variants carry a code that implementations return to listeners. The default methods
 * only forward to one abstract method each. Which request is actually sent, and which method label
 * listeners see, is therefore decided by the implementation of that target. Callbacks should be
 * registered before requests are made, because results go to whatever is registered when they are
 * delivered.
 */
package com.welbevo.smart.http;

import android.content.Context;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * REST facade used by the requesters. Arguments run (path, params, headers, isFullUrl[, code]);
 * results come back through the BeanResponseCallback set with setCallback and the
 * MapResponseCallback set with setListener. cancel stops callbacks, bind (re)binds and re-enables.
 * The default methods are the names requesters call, joined to the method whose reported method
 * label their reply handling expects.
 */
public interface HttpApi {
    /**
     * After this call, replies for the model bound to this context stop reaching the callbacks.
     * bind must be called before results flow again.
     */
    void cancel(Context context);

    void bind(Context context);

    /**
     * Implementations check this before each request. When it is false, they report a failure
     * instead of sending anything.
     */
    boolean isReady();

    void setCallback(BeanResponseCallback callback);

    void setListener(MapResponseCallback listener);

    void postForm(String path, List<NameValuePair> params, List<NameValuePair> headers, boolean isFullUrl);

    /**
     * code comes back to the listeners as the request id, so several replies to the same path can
     * be told apart.
     */
    void postFormType(String path, List<NameValuePair> params, List<NameValuePair> headers, boolean isFullUrl, int code);

    void postBean(String path, Object bean, List<NameValuePair> headers, boolean isFullUrl);

    /**
     * itemType is the class that the reply is parsed into before it is delivered.
     */
    void postBeanAs(String path, Object bean, List<NameValuePair> headers, boolean isFullUrl, Class itemType);

    void postBeanWithType(String path, Object bean, List<NameValuePair> headers, boolean isFullUrl, int code);

    void putForm(String path, List<NameValuePair> params, List<NameValuePair> headers, boolean isFullUrl);

    void putBean(String path, Object bean, List<NameValuePair> headers, boolean isFullUrl);

    void putBeanType(String path, Object bean, List<NameValuePair> headers, boolean isFullUrl, int code);

    void putMultipart(String path, List<NameValuePair> params, List<NameValuePair> headers, Map<String, File> files, boolean isFullUrl);

    void postMultipartWithFiles(String path, List<NameValuePair> params, List<NameValuePair> headers, Map<String, File> files, boolean isFullUrl);

    void postMultipartWithFilesType(String path, List<NameValuePair> params, List<NameValuePair> headers, Map<String, File> files, boolean isFullUrl, int code);

    void deleteForm(String path, List<NameValuePair> params, List<NameValuePair> headers, boolean isFullUrl);

    void deleteFormType(String path, List<NameValuePair> params, List<NameValuePair> headers, boolean isFullUrl, int code);

    void getForm(String path, List<NameValuePair> params, List<NameValuePair> headers, boolean isFullUrl);

    void getFormType(String path, List<NameValuePair> params, List<NameValuePair> headers, boolean isFullUrl, int code);

    void getList(String path, List<NameValuePair> params, List<NameValuePair> headers, boolean isFullUrl);

    /** Loads: reported as "GET". */
    default void post(String path, List<NameValuePair> params, List<NameValuePair> headers, boolean isFullUrl) {
        // Forwards with request id 0, the id that every method without a code uses.
        getForm(path, params, headers, isFullUrl);
    }

    /** JSON body, reported as "POST". */
    default void post(String path, Object bean, List<NameValuePair> headers, boolean isFullUrl) {
        // Always passes 0 as the code, so listeners cannot tell these replies apart from other
        // calls that use id 0.
        postBeanWithType(path, bean, headers, isFullUrl, 0);
    }

    default void postWithFlag(String path, Object bean, List<NameValuePair> headers, boolean isFullUrl, int code) {
        postBeanWithType(path, bean, headers, isFullUrl, code);
    }

    /** Form fields without files, reported as "PUT". */
    default void put(String path, List<NameValuePair> params, List<NameValuePair> headers, boolean isFullUrl) {
        // Passes a null file map, so the request carries params only.
        putMultipart(path, params, headers, null, isFullUrl);
    }

    default void putForm(String path, Object bean, List<NameValuePair> headers, boolean isFullUrl) {
        // The bean variant of putForm. It shares the name with the abstract list variant, and the
        // compiler picks between them by the static type of the second argument.
        putBean(path, bean, headers, isFullUrl);
    }

    /** Reported as "delete". */
    default void delete(String path, List<NameValuePair> params, List<NameValuePair> headers, boolean isFullUrl) {
        // delete is routed to getList, not to deleteForm or deleteFormType.
        getList(path, params, headers, isFullUrl);
    }

    default void upload(String path, List<NameValuePair> params, List<NameValuePair> headers, Map<String, File> files, boolean isFullUrl) {
        // Passes no code, so replies come back with request id 0.
        postMultipartWithFiles(path, params, headers, files, isFullUrl);
    }

    /** True while the model cannot take a request (unbound or offline). */
    default boolean isBusy() {
        return !isReady();
    }
}
