/*
 * Sends one asynchronous HTTP request per call and reports the reply text through a listener with
 * two methods. request first turns the numeric code into an HTTP method and a payload: a query
 * string, multipart bytes, JSON bytes or form-encoded bytes. All of these are built before the
 * Volley request exists, so an encoding failure can be reported at once without queueing anything.
 * An anonymous StringRequest captures the finished bytes and content type, adds the authorization
 * header, and is placed uncached on App's queue. The single shared instance holds no per-request
 * state.
 */
package com.welbevo.smart.http;

import android.content.Context;

import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.MultipartEntity;
import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonElement;
import com.welbevo.smart.App;
import com.welbevo.smart.utils.CommonUtils;
import com.welbevo.smart.utils.ConvertUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Asynchronous HTTP on the Volley queue that App creates. Method codes: 0 GET, 1 POST JSON body,
 * 2 POST form, 3 POST multipart, 4 DELETE, 5 PUT (JSON body when given, else form), 6 PUT
 * multipart. GET and DELETE carry params, or the body's fields, in the query string. Null values
 * are not sent. Every request carries App.authToken as "authorization" when a token is held.
 * The listener gets the response text, or the error response text (else the error message).
 */
public class HttpClient {
    private static HttpClient instance;

    /**
     * onSuccess and onError run on the queue's delivery thread. onError may instead run
     * synchronously on the caller's thread when the payload cannot be built.
     */
    public interface ResponseListener<T> {
        void onSuccess(T result);

        void onError(String errorMsg);
    }

    public static HttpClient getInstance(Context context) {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public void request(String url, int code, Map<String, String> params, Object body, Map<String, File> files,
                        final ResponseListener listener) {
        // Example: 0 gives GET, 4 gives DELETE, and 5, 6 or any larger value gives PUT. Every
        // other value, including 1, 2, 3 and negatives, gives POST.
        int method = code == 0 ? Request.Method.GET : code == 4 ? Request.Method.DELETE
                : code >= 5 ? Request.Method.PUT : Request.Method.POST;
        String type = null;
        byte[] data = null;
        try {
            if (code == 0 || code == 4) {
                // A body replaces params entirely here, and params is then ignored even if it is
                // not null.
                Map<String, String> query = body != null ? fieldsOf(body) : params;
                if (query != null && !query.isEmpty()) {
                    // Example: url "/a?x=1" with query {b=2} becomes "/a?x=1&b=2". A url without
                    // "?" gets "?" in front of the pairs instead.
                    url += (url.contains("?") ? "&" : "?") + encode(query);
                }
            } else if (code == 3 || code == 6) {
                // File parts are added before the string fields, so in the body every file comes
                // first, in the map's iteration order.
                List<Part> parts = new ArrayList<>();
                if (files != null) {
                    for (Map.Entry<String, File> file : files.entrySet()) {
                        parts.add(new FilePart(file.getKey(), file.getValue()));
                    }
                }
                if (params != null) {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        if (param.getValue() != null) {
                            parts.add(new StringPart(param.getKey(), param.getValue(), "UTF-8"));
                        }
                    }
                }
                MultipartEntity entity = new MultipartEntity(parts.toArray(new Part[0]));
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The whole multipart body is written into memory, so every file costs its full
                // size in heap before sending starts.
                entity.writeTo(bos);
                data = bos.toByteArray();
                // The content type holds the boundary that this entity generated, so it has to be
                // read from the same entity that wrote the bytes.
                type = entity.getContentType().getValue();
            } else if (body != null) {
                // A body wins for codes 1, 2 and 5, so code 2 given a body still sends JSON rather
                // than form data.
                data = ConvertUtils.toJson(body).getBytes("UTF-8");
                type = "application/json; charset=UTF-8";
            } else if (params != null) {
                // With neither body nor params, data stays null. The request then goes out with no
                // body and with Volley's default content type.
                data = encode(params).getBytes("UTF-8");
                type = "application/x-www-form-urlencoded; charset=UTF-8";
            }
        } catch (IOException e) {
            // The listener gets the text "null" when the exception has no message. request returns
            // before anything is queued.
            listener.onError(String.valueOf(e.getMessage()));
            return;
        }
        final String contentType = type;
        final byte[] content = data;
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Prefers the server's error body, decoded as UTF-8, over Volley's message. When
                // there is neither, the listener gets "".
                String msg = error.networkResponse != null && error.networkResponse.data != null
                        ? new String(error.networkResponse.data, Charset.forName("UTF-8")) : error.getMessage();
                listener.onError(msg == null ? "" : msg);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // A new map on every call, so authorization is the only header sent. The token is
                // read when Volley sends the request, not when request() was called.
                Map<String, String> headers = new HashMap<>();
                if (CommonUtils.isNotBlank(App.authToken)) {
                    headers.put("authorization", App.authToken);
                }
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return contentType != null ? contentType : super.getBodyContentType();
            }

            @Override
            public byte[] getBody() {
                return content;
            }
        };
        // Replies are never stored in or served from Volley's cache.
        request.setShouldCache(false);
        App.getInstance().addRequest(request);
    }

    /** The body's fields (a bean or a map) as strings, nested values as JSON. */
    private static Map<String, String> fieldsOf(Object body) {
        // LinkedHashMap keeps the fields in JSON order, and that order carries into the query
        // string.
        Map<String, String> fields = new LinkedHashMap<>();
        // The body goes through a JSON round trip, so the names are those in the serialized JSON
        // and null fields drop out.
        for (Map.Entry<String, JsonElement> field : ConvertUtils.parseJsonObject(ConvertUtils.toJson(body)).entrySet()) {
            JsonElement value = field.getValue();
            if (!value.isJsonNull()) {
                // Example: {id: 5, tags: [1, 2]} gives id="5" and tags="[1,2]", because primitives
                // give their plain text and arrays or objects give compact JSON.
                fields.put(field.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        return fields;
    }

    private static String encode(Map<String, String> values) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> value : values.entrySet()) {
            if (value.getValue() != null) {
                // Example: {a="x y", b=null, c="&"} gives "a=x+y&c=%26". URLEncoder turns spaces
                // into "+", and the null value leaves no pair and no separator.
                sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(value.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(value.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
