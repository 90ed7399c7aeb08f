/*
 * Blocking HTTP helper built on the Apache DefaultHttpClient that sends GET, DELETE, url-encoded
 * form, JSON and multipart requests and returns the response body as a string. Each private worker
 * creates a client with createClient when none is passed, sets timeouts, adds the caller's headers
 * plus an authorization header taken from App.authToken when it is not blank, and reads the body
 * only when the status is exactly 200. Any other status gives an empty string and any exception
 * gives errorText, so callers can tell the two cases apart. The public overloads fill in a null
 * client, null headers or "utf-8".
 */
package com.welbevo.smart.http;

import android.content.Context;
import android.content.res.AssetManager;

import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.MultipartEntity;
import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welbevo.smart.App;
import com.welbevo.smart.utils.CommonUtils;
import com.welbevo.smart.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpHelper {

	/**
	 * Sentinel returned by the request methods when an exception is thrown, as opposed to the
	 * empty string returned for a non-200 status.
	 */
	public final String errorText = "GET_RESPONSE_TEXT_ERROR";

	public final String cookieHeader = "Set-Cookie";

	/**
	 * Static, so every instance and the static createCertClient share the context from the most
	 * recently constructed HttpHelper; until one is constructed it is null and createCertClient
	 * falls back to a plain client.
	 */
	private static Context context;

	public HttpHelper(Context context) {
		this.context = context;
	}

	/**
	 * Sends formParams as a url-encoded POST body encoded with charset. formParams must not be
	 * null, since toNameValuePairs iterates it; a null list throws inside the try and yields
	 * errorText.
	 */
	private String postForm(DefaultHttpClient client, String url,
			List<NameValuePair> formParams, List<NameValuePair> headers,
			String charset) {
		if (client == null) {
			client = createClient();
		}
		String resultString = "";
		HttpPost httpPost = new HttpPost(url);
		// Timeouts are set on each call as 15 seconds to connect and 15 seconds between reads,
		// overriding whatever a passed-in client had.
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				15000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(
					toNameValuePairs(formParams), charset));
			if (headers != null && headers.size() > 0) {
				for (int i = 0; i < headers.size(); i++) {
					NameValuePair r = headers.get(i);
					httpPost.addHeader(r.getName(), r.getValue());
				}
			}

			// The token header is added after the caller's headers with addHeader, so a
			// caller-supplied authorization header is sent alongside it rather than replaced.
			if (CommonUtils.isNotBlank(App.authToken)) {
				httpPost.addHeader("authorization", App.authToken);
			}

			HttpResponse response = client.execute(httpPost);

			for (Header cookie : response.getAllHeaders()) {
				String name = cookie.getName();
				if (cookieHeader.equals(name)) {

				}
			}

			int responseCode = response.getStatusLine().getStatusCode();
			// Only exactly 200 reads the body; 201, 204 or any error status leaves resultString
			// empty.
			if ((responseCode == 200)) {
				resultString = EntityUtils.toString(response.getEntity(),
						charset);
			}
		} catch (Exception e) {
			Logger.logInfo("HttpHelper error>>", "" + e.getMessage());
			resultString = errorText;
		} finally { 
		}

		return resultString;
	}

	/**
	 * Always uses a fresh client and decodes a 200 body as utf-8; headers may be null.
	 */
	public String delete(String url, List<NameValuePair> headers) {
		DefaultHttpClient client = createClient();

		String resultString = "";
		HttpDelete httpdelete = new HttpDelete(url);
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				15000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
		try {
			if (headers != null && headers.size() > 0) {
				for (int i = 0; i < headers.size(); i++) {
					NameValuePair r = headers.get(i);
					httpdelete.addHeader(r.getName(), r.getValue());
				}
			}

			if (CommonUtils.isNotBlank(App.authToken)) {
				httpdelete.addHeader("authorization", App.authToken);
			}

			HttpResponse resp = client.execute(httpdelete);

			for (Header cookie : resp.getAllHeaders()) {
				String name = cookie.getName();
				if (cookieHeader.equals(name)) {

				}
			}

			int responseCode = resp.getStatusLine().getStatusCode();
			if ((responseCode == 200)) {
				resultString = EntityUtils.toString(resp.getEntity(), "utf-8");
			}
		} catch (Exception e) {
			Logger.logInfo("HttpHelper error>>", "" + e.getMessage());
			resultString = errorText;
		} finally {
		}

		return resultString;
	}

	/**
	 * Copies each pair into an Apache NameValuePair in list order, since UrlEncodedFormEntity only
	 * accepts the Apache type.
	 */
	private List<org.apache.http.NameValuePair> toNameValuePairs(List<NameValuePair> list) {
		List<org.apache.http.NameValuePair> namePairs = new ArrayList<org.apache.http.NameValuePair>();
		for (NameValuePair pair : list) {
			namePairs.add(new org.apache.http.message.BasicNameValuePair(pair.getName(), pair
					.getValue()));
		}
		return namePairs;
	}

	/**
	 * Sends a multipart body when fileParams is non-empty and otherwise falls back to the same
	 * url-encoded form as postForm. formParams is read in both branches, so it must be non-null.
	 */
	private String postMultipart(DefaultHttpClient client, String url,
			List<NameValuePair> formParams, List<NameValuePair> headers,
			Map<String, File> fileParams, String charset) {
		if (client == null) {
			client = createClient();
		}
		String resultString = "";
		HttpPost httpPost = new HttpPost(url);
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				15000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
		try {
			if (fileParams != null && fileParams.size() > 0) {
				Set<String> keys = fileParams.keySet();
				// The array holds every file and every form field: two files and three fields give
				// five parts, files at indices 0 and 1 in key-set order and string fields at 2 to
				// 4.
				Part[] parts = new Part[keys.size() + formParams.size()];
				int i = 0;
				for (String key : keys) {
					parts[i] = new FilePart(key, fileParams.get(key));
					i++;
				}

				for (NameValuePair formParam : formParams) {
					parts[i] = new StringPart(formParam.getName(),
							formParam.getValue(), charset);
					i++;
				}

				httpPost.setEntity(new MultipartEntity(parts));
			} else {
				httpPost.setEntity(new UrlEncodedFormEntity(
						toNameValuePairs(formParams), charset));
			}

			if (headers != null && headers.size() > 0) {
				for (int i = 0; i < headers.size(); i++) {
					NameValuePair r = headers.get(i);
					httpPost.addHeader(r.getName(), r.getValue());
				}
			}

			if (CommonUtils.isNotBlank(App.authToken)) {
				httpPost.addHeader("authorization", App.authToken);
			}

			HttpResponse resp = client.execute(httpPost);
			for (Header cookie : resp.getAllHeaders()) {
				String name = cookie.getName();
				if (cookieHeader.equals(name)) {
				}
			}

			int responseCode = resp.getStatusLine().getStatusCode();
			if ((responseCode == 200)) {
				resultString = EntityUtils.toString(resp.getEntity(), charset);
			}
		} catch (Exception e) {
			Logger.logInfo("HttpHelper error>>", "" + e.getMessage());
			e.printStackTrace();
			resultString = errorText;
		} finally {
		}

		return resultString;
	}

	/**发送json格式数据
	 */
	private String postJson(DefaultHttpClient client, String url, Object body,
			List<NameValuePair> headers, String charset) {
		
		// The finally block shuts down the client's connection manager, so a client passed in here
		// cannot be reused after the call.
		if (client == null) {
			client = createClient();
		}
		String resultString = "";
		HttpPost httpPost = new HttpPost(url);
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				15000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
		try {
			Gson gson;
			GsonBuilder gsonb = new GsonBuilder();
			// Fields named id, resistance, createTime, weekEvaluate, uploadStatus or avgDuration
			// are left out of the JSON in every class of the object graph, whatever their
			// declaring type.
			gsonb.setExclusionStrategies(new ExclusionStrategy() {
				@Override
				public boolean shouldSkipClass(Class<?> cls) {
					return false;
				}

				@Override
				public boolean shouldSkipField(FieldAttributes fieldAttributes) {
					return fieldAttributes.getName().equals("id")
							|| fieldAttributes.getName().equals("resistance")
							|| fieldAttributes.getName().equals("createTime")
							|| fieldAttributes.getName().equals("weekEvaluate")
							|| fieldAttributes.getName().equals("uploadStatus")
							|| fieldAttributes.getName().equals("avgDuration");
				}
			});
			gson = gsonb.create();
			String rr = gson.toJson(body);
			// The body is encoded with charset while the content-type header always declares
			// UTF-8; the public overload passes utf-8, so the two agree.
			StringEntity se = new StringEntity(rr, charset);

			httpPost.setEntity(se);
			httpPost.addHeader("content-type", "application/json;charset=UTF-8"); 
			if (headers != null && headers.size() > 0) {
				for (int i = 0; i < headers.size(); i++) {
					NameValuePair r = headers.get(i);
					httpPost.addHeader(r.getName(), r.getValue());
				}
			}

			if (CommonUtils.isNotBlank(App.authToken)) {
				httpPost.addHeader("authorization", App.authToken);
			}

			HttpResponse resp = client.execute(httpPost);

			for (Header cookie : resp.getAllHeaders()) {
				String name = cookie.getName();
				if (cookieHeader.equals(name)) {

				}
			}
			int responseCode = resp.getStatusLine().getStatusCode();
			
			if ((responseCode == 200)) {
				resultString = EntityUtils.toString(resp.getEntity(), charset);
			}
		} catch (Exception e) {
			Logger.logInfo("HttpHelper error>>", "" + e.getMessage());
			resultString = errorText;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return resultString;
	}

	public String postForm(String url, List<NameValuePair> formParams,
			List<NameValuePair> headers, String charset) {
		return postForm(null, url, formParams, headers, "utf-8");
	}

	/**
	 * Reuses the caller's client; this path does not shut its connection manager down, so the
	 * client stays usable.
	 */
	public String postForm(DefaultHttpClient client, String url,
			List<NameValuePair> formParams) {
		return postForm(client, url, formParams, null, "utf-8");
	}

	/**
	 * Delegates through the four-argument overload with no extra headers.
	 */
	public String postForm(String url, List<NameValuePair> formParams) {
		return postForm(url, formParams, null, "utf-8");
	}

	public String postForm(String url, List<NameValuePair> formParams,
			List<NameValuePair> headers) {
		return postForm(url, formParams, headers, "utf-8");
	}

	/**
	 * Always creates its own client, which postJson shuts down when done.
	 */
	public String postJson(String url, Object body, List<NameValuePair> headers) {
		return postJson(null, url, body, headers, "utf-8");
	}

	/**
	 * fileParams maps part names to File objects; pass null or an empty map to send a plain form.
	 */
	public String postMultipart(String url, List<NameValuePair> formParams,
			List<NameValuePair> headers, Map<String, File> fileParams) {
		return postMultipart(null, url, formParams, headers, fileParams, "utf-8");
	}

	/**
	 * Same flow as postForm but as a GET, with a 5 second connect timeout and 15 second read
	 * timeout; the connection manager is shut down in finally, so a passed-in client cannot be
	 * reused.
	 */
	private String getWithHeaders(DefaultHttpClient client, String url,
			List<NameValuePair> headers, String charset) {
		if (client == null) {
			client = createClient();
		}
		String resultString = "";
		HttpGet httpGet = new HttpGet(url);

		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				5000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
		try { 
			if (headers != null && headers.size() > 0) {
				for (int i = 0; i < headers.size(); i++) {
					NameValuePair r = headers.get(i);
					httpGet.addHeader(r.getName(), r.getValue());
				}
			}

			if (CommonUtils.isNotBlank(App.authToken)) {
				httpGet.addHeader("authorization", App.authToken);
			}

			HttpResponse resp = client.execute(httpGet);
			int responseCode = resp.getStatusLine().getStatusCode();
			if ((responseCode == 200)) {
				resultString = EntityUtils.toString(resp.getEntity(), charset);
			}
		} catch (Exception e) {
			// Unlike the POST paths, the exception is not logged here.
			resultString = errorText;
		} finally { 
			client.getConnectionManager().shutdown();
		}

		return resultString;
	}
	/**
	 * Sends a GET whose headers come from the bean's public fields, including inherited ones: each
	 * field with a non-null value becomes a header named after the field, e.g. a public field page
	 * set to 2 gives the header page: 2. No authorization header is added on this path.
	 */
	private String getWithFields(DefaultHttpClient client, String url,
			Object bean, String charset) {
		if (client == null) {
			client = createClient();
		}
		String resultString = "";
		HttpGet httpGet = new HttpGet(url);

		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				5000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
		try {
			if(bean!=null){
			Field[] fields = bean.getClass().getFields();
			for(Field field:fields){
				Logger.logDebug(field.getName(), ""+field.isAccessible());
			if(field.get(bean)!=null){
				httpGet.addHeader(field.getName(), String.valueOf(field.get(bean)));
			}
			}
			}
			HttpResponse resp = client.execute(httpGet);
			 
			int responseCode = resp.getStatusLine().getStatusCode();
			if ((responseCode == 200)) {
				resultString = EntityUtils.toString(resp.getEntity(), charset);
			}
		} catch (Exception e) {
			resultString = errorText;
		} finally {

		}

		return resultString;
	}

	/**
	 * Streams a GET response body into savePath and returns 1 on success, 0 on a non-200 status or
	 * any exception. The output file is opened before the request, so it is created or truncated
	 * even when the download then fails.
	 */
	public static int downloadFile(DefaultHttpClient client, String url,
			String savePath) {
		if (client == null) {
			client = createClient();
		}
		int result = 0;
		FileOutputStream fos = null;
		InputStream is = null;

		try {
			fos = new FileOutputStream(savePath);

			HttpGet httpGet = new HttpGet(url);
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
					5000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
			// 发送请求并等待响应
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == 200) {
				// 获取返回数据中的实体
				is = response.getEntity().getContent();
			} else {
				// Returning here still runs the finally block, which closes the output stream.
				return result;
			}

			// Copies in 5 KB chunks, writing only the ch bytes each read returned.
			byte[] buf = new byte[5 * 1024];
			int ch = -1;

			while ((ch = is.read(buf)) != -1) {
				fos.write(buf, 0, ch);
			}
			fos.flush();
			result = 1;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// 释放资源
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public String getWithHeaders(String url, List<NameValuePair> headers,
			String charset) {
		return getWithHeaders(null, url, headers, charset);
	}

	public String getWithHeaders(DefaultHttpClient client, String url,
			List<NameValuePair> headers) {
		return getWithHeaders(client, url, headers, "utf-8");
	}

	public String getWithHeaders(String url, List<NameValuePair> headers) {
		return getWithHeaders(null, url, headers, "utf-8");
	}

	/**
	 * The passed client is shut down by getWithHeaders after this call.
	 */
	public String get(DefaultHttpClient client, String url) {
		return getWithHeaders(client, url, null, "utf-8");
	}

	public String get(String url, String charset) {
		return getWithHeaders(url, null, charset);
	}

	public String get(String url) {
		return getWithHeaders(url, null, "utf-8");
	}

	/**
	 * Builds a client whose https scheme uses TrustStoreSocketFactory over an empty key store;
	 * because the store is empty, that factory falls back to the platform's default certificate
	 * checks. http is registered on port 80 and https on 443 behind a thread-safe connection
	 * manager. If any step throws, a DefaultHttpClient with only the timeout params is returned
	 * instead.
	 */
	public static DefaultHttpClient createClient() {
		BasicHttpParams params = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 15000);
		
		DefaultHttpClient client = null;
		try {
			KeyStore localTrustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			// Loading with a null stream and password initialises an empty store, which KeyStore
			// requires before size or any other use.
			localTrustStore.load(null, null);
			SSLSocketFactory sslFactory = new TrustStoreSocketFactory(localTrustStore);
			 
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", sslFactory, 443));

			ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(
					params, schReg);
			client = new DefaultHttpClient(conMgr, params);
		} catch (Exception e) {
			client = new DefaultHttpClient(params);
		}
		return client;
	}
	
	/**
	 * Like createClient, but the trust store holds one X.509 certificate read from the app's
	 * assets under the alias trust, in a PKCS12 store from the BC provider; since the store is
	 * non-empty, server certificates are checked against it instead of the system defaults. A
	 * missing context, asset or provider makes it fall back to a plain client with the timeout
	 * params.
	 */
	public static DefaultHttpClient createCertClient(){
		BasicHttpParams params = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 15000);
		
		DefaultHttpClient client = null;
		try {
			AssetManager am = context.getAssets();
			InputStream in = am.open("1_www.12sporting.com_bundle.crt");
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			Certificate ca = certFactory.generateCertificate(in);
			KeyStore createKeyStore = KeyStore.getInstance("PKCS12", "BC");
			createKeyStore.load(null, null);
			createKeyStore.setCertificateEntry("trust", ca);
			
			
			SSLSocketFactory sslFactory = new TrustStoreSocketFactory(createKeyStore);
			 
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", sslFactory, 443));

			ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(
					params, schReg);
			client = new DefaultHttpClient(conMgr, params);
		} catch (Exception e) {
			client = new DefaultHttpClient(params);
		}
		return client;
	}

	/**
	 * SSL socket factory whose sockets come from its own TLS SSLContext, so the trust managers
	 * chosen in the constructor decide which server certificates are accepted.
	 */
	public static class TrustStoreSocketFactory extends SSLSocketFactory {
		/**
		 * SSLContext.getInstance may throw NoSuchAlgorithmException from this field initialiser,
		 * which is why the constructor declares it.
		 */
		final SSLContext sslContext = SSLContext.getInstance("TLS");


		public TrustStoreSocketFactory(KeyStore truststore)
				throws KeyManagementException, KeyStoreException,
				NoSuchAlgorithmException, UnrecoverableKeyException {
			super(truststore);

			// 信任库为空时使用系统默认的证书校验
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A store with entries is used as the trust anchors; an empty one passes null, which
			// makes the factory use the platform default store. createClient hits the null case,
			// createCertClient the other.
			tmf.init(truststore.size() > 0 ? truststore : null);

			sslContext.init(null, tmf.getTrustManagers(), null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException {
			// Layers TLS over an already connected socket, as the client does when tunnelling
			// through a proxy.
			return sslContext.getSocketFactory().createSocket(socket, host,
					port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			// Returns an unconnected socket; the connection manager connects it afterwards.
			return sslContext.getSocketFactory().createSocket();
		}
	}

}
