/*
 * Volley POST request that sends files and string fields as one multipart body and hands the
 * decoded text reply to a string listener. The constructor builds the multipart entity at once.
 * getBodyContentType and getBody both read that entity, so the boundary in the header matches the
 * body. On reply, parseNetworkResponse decodes the bytes and deliverResponse passes the text to
 * the listener.
 */
package com.welbevo.smart.http;

import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.MultipartEntity;
import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MultipartRequest extends Request {
    // 回调
    private Response.Listener<String> listener;
    // 数据实体
    private MultipartEntity entity;
    // param
    private Map<String, String> params;
    // 需上传的文件列表 <name, file>
    private Map<String, File> files;


    public MultipartRequest(String url, Response.Listener<String> responseListener,
                            Response.ErrorListener errorListener,
                            Map<String, File> fileMap, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        this.listener = responseListener;
        this.files = fileMap;
        this.params = params;
        // Built here so the parts are fixed at construction; entries added to the maps afterwards
        // do not reach the body.
        buildEntity();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Uses the charset named in the response headers; if that charset is not supported,
            // the platform default charset decodes the bytes instead.
            parsed = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Object response) {
        // The raw Request type makes the response an Object, but it is always the String produced
        // by parseNetworkResponse.
        notifyListener((String) response);
    }

    /**
     * 通知回调
     */
    protected void notifyListener(String response) {
        listener.onResponse(response);

    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // A null or empty header map is replaced by a fresh HashMap, so callers can add entries to
        // the result.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // An IOException is swallowed, so whatever bytes were written before the failure are
            // sent as the body.
            entity.writeTo(bos);
        } catch (IOException e) {
        }
        return bos.toByteArray();
    }

    /**
     * 构建数据：先放文件参数，再放String参数
     */
    private void buildEntity() {
        try {
            Part[] parts;

            int fileSize = files != null ? files.size() : 0;
            int paramSize = params != null ? params.size() : 0;
            // Sized to hold every file and every field, and index runs across both loops; for
            // example, two files and three fields put the files in parts 0-1 and the strings in
            // parts 2-4.
            parts = new Part[fileSize + paramSize];
            int index = 0;

            // 添加本地文件参数
            if (files != null && files.size() > 0) {
                for (String key : files.keySet()) {
                    parts[index] = new FilePart(key, files.get(key));
                    ++index;
                }
            }

            // 添加String参数
            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    parts[index] = new StringPart(entry.getKey(), entry.getValue(), "UTF-8");
                    ++index;
                }
            }

            entity = new MultipartEntity(parts);
            entity.getContentLength();
        } catch (Exception e) {
        }
    }
}
