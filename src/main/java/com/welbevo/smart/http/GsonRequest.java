/*
 * Volley request that decodes the response bytes with the charset named in the response headers,
 * turns the JSON text into an instance of clazz with Gson, and hands it to Volley together with a
 * cache entry built from the headers; deliverResponse then passes the object to the listener. Only
 * an unsupported charset is turned into a ParseError here.
 */
package com.welbevo.smart.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

	/**
	 * Gson 解析工具
	 * */
	public class GsonRequest<T> extends Request<T> {

		private Gson gson = new Gson(); // 解析json插件
		private Class<T> clazz;
		private final Response.Listener<T> listener;

		public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
			super(method, url, errorListener);
			this.clazz = clazz;
			this.listener = listener;
		}

		/**
		 * Shorthand that issues the request as GET.
		 */
		public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
			this(Method.GET, url, clazz, listener, errorListener);
		}

		@Override
		protected Response<T> parseNetworkResponse(NetworkResponse response) {
			try {
				String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				return Response.success(gson.fromJson(jsonString, clazz), HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				return Response.error(new ParseError(e));
			}
		}
		@Override
		protected void deliverResponse(T response) {
			listener.onResponse(response);
		}

	}
