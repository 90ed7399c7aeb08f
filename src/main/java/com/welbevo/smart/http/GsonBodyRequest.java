/*
 * A Volley request that sends any object as a JSON body and hands the reply back either as text or
 * as an object of a chosen class. The constructor turns the params into JSON text at once and
 * gives it to JsonRequest, which sends it as the body. On the network thread, parseNetworkResponse
 * decodes the reply bytes with the charset named in the response headers, then either returns that
 * text or parses it with Gson, and attaches cache headers to the result. deliverResponse then
 * passes the value to the listener stored here.
 */
package com.welbevo.smart.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

/**
 * JSON request whose body is params serialized by Gson. The response is parsed into responseType,
 * or passed through as text when no type is given.
 */
public class GsonBodyRequest<T> extends JsonRequest<T> {

    /**
     * Used only to parse replies. The request body is built by a separate Gson inside the super
     * call, because instance fields are not initialised until super has returned.
     */
    private Gson gson = new Gson();
    private Response.Listener<T> listener;
    /**
     * Never null once a constructor finishes, because both constructors replace null with
     * String.class. parseNetworkResponse relies on this.
     */
    private Class<T> responseType;

    public GsonBodyRequest(int method,
                        String url,
                        Object params,
                        Class<T> responseType,
                        Response.Listener<T> listener,
                        Response.ErrorListener errorListener) {
        // params is serialized once, here, so later changes to the object are not sent. Null
        // params serialize to the JSON literal null.
        super(method, url, new Gson().toJson(params), listener, errorListener);
        this.responseType = responseType;
        // Kept here because deliverResponse is overridden and calls this listener directly.
        this.listener = listener;
        // A null type falls back to String, which makes parseNetworkResponse skip Gson and deliver
        // the raw text.
        if (this.responseType == null)
            this.responseType = (Class<T>) String.class;
    }


    /**
     * Works like the other constructor, but the HTTP method is always GET while params is still
     * serialized as the body.
     */
    public GsonBodyRequest(String url,
                        Object params,
                        Class<T> responseType,
                        Response.Listener<T> listener,
                        Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, new Gson().toJson(params), listener, errorListener);
        this.responseType = responseType;
        this.listener = listener;
        if (this.responseType == null)
            this.responseType = (Class<T>) String.class;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Only UnsupportedEncodingException is caught here. An exception thrown by Gson while
        // parsing the reply leaves this method uncaught.
        try {
            String jsonString =
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            // Compared by class name. Only a String target skips JSON parsing.
            if (String.class.getName().equals(this.responseType.getName()))
                return Response.success((T) jsonString, HttpHeaderParser.parseCacheHeaders(response));
            else
                return Response.success(gson.fromJson(jsonString, responseType), HttpHeaderParser
                        .parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Only an unknown charset becomes a ParseError here.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Called by Volley on the queue's delivery thread, and only after parseNetworkResponse
        // returned a success.
        listener.onResponse(response);
    }
}
