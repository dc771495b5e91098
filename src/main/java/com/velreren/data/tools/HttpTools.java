/*
 * Issues blocking HTTP GET or POST requests with name-value parameters and returns the response
 * body as a stream, as bytes or as text. Every helper except the three-argument toString goes
 * through getEntity. getEntity builds a new DefaultHttpClient per call, applies one timeout to
 * both connecting and reading, and returns the entity only for status 200, otherwise null. The
 * three-argument toString delegates to OkHttpTools instead. getEntity also records the last failed
 * GET url in a static field that getUrl reports, and that field is shared by all callers.
 */
package com.velreren.data.tools;

import com.velreren.utils.Const2;
import com.velreren.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

@Deprecated
public class HttpTools {
	public static final String URL = "https://app-server.example";
	public static final String GET_CHECK_CODE = URL
			+ "/JSON/sendmassege.aspx?number=";
	public static final String GET_CHECK_CODE_BY_EMAIL = URL
			+ "/JSON/userlogin_and_regester.aspx?action=email&em=";

	public static final int METHOD_GET = 1;
	public static final int METHOD_POST = 2;
	/**
	 * Default connect and read timeout in milliseconds, so 30000 is 30 seconds; it is used when
	 * the caller passes no timeout.
	 */
	private static final int CONN_TIMEOUT = 30000;
	public static final String TAG = "URL";
	private static String url;

	private static final String ACCEPT = "Accept";
	private static final String DEFAULT_CONTENT_TYPE = "application/x-www-form-urlencoded";

	/**
	 * Returns null for any non-200 status, and the caller owns the returned stream.
	 */
	public static InputStream getStream(String url,
			ArrayList<BasicNameValuePair> params, int method)
			throws ClientProtocolException, IOException {
		InputStream in = null;
		HttpEntity entity = getEntity(url, params, method, CONN_TIMEOUT);
		if (entity != null)
			in = entity.getContent();
		return in;
	}

	public static byte[] getBytes(String url,
			ArrayList<BasicNameValuePair> params, int method)
			throws ClientProtocolException, IOException {
		byte[] bytes = null;
		HttpEntity entity = getEntity(url, params, method, CONN_TIMEOUT);
		if (entity != null)
			bytes = EntityUtils.toByteArray(entity);
		return bytes;
	}

	public static String toString(String url,
			ArrayList<BasicNameValuePair> params, int method, int connTimeOut)
			throws ClientProtocolException, IOException {
		HttpEntity entity = getEntity(url, params, method, connTimeOut);
		return entity != null ? EntityUtils.toString(entity) : null;
	}

	/**
	 * This overload does not go through getEntity, so it neither uses CONN_TIMEOUT nor updates the
	 * url that getUrl reports.
	 */
	public static String toString(String url,
			ArrayList<BasicNameValuePair> params, int method) throws IOException {
		return OkHttpTools.toString(url, params, method);
	}
	
	public static String getUrl() {
		// When no failure is recorded it returns the text "null" rather than a null reference.
		return url == null ? "null" : url;
	}

	public static HttpEntity getEntity(String url,
			ArrayList<BasicNameValuePair> params, int method, int connTimeOut)
			throws ClientProtocolException, IOException {
		HttpEntity entity = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter("http.connection.timeout",
				connTimeOut);
		httpClient.getParams().setParameter("http.socket.timeout", connTimeOut);

		HttpUriRequest httpRequest = null;
		StringBuilder sb = null;
		// Any method value other than METHOD_GET or METHOD_POST leaves httpRequest null, and
		// execute below then fails.
		switch (method) {
		case METHOD_GET:
			sb = new StringBuilder(url);
			// Names are appended as given and values are URL-encoded in UTF-8; for example, a=1
			// and b="x y" give url?a=1&b=x+y once deleteCharAt removes the trailing '&'.
			if (params != null && !params.isEmpty()) {
				sb.append('?');
				for (BasicNameValuePair param : params) {
					sb.append(param.getName()).append('=')
							.append(URLEncoder.encode(param.getValue(), "UTF-8")).append('&');
				}
				sb.deleteCharAt(sb.length() - 1);
			}
			httpRequest = new HttpGet(sb.toString());
			if (Const2.DEVELOPER_MODE2)
				Log.i(TAG, sb.toString());
			break;
		case METHOD_POST:
			httpRequest = new HttpPost(url);
			// POST sends the params as a form-encoded body; with no params the body is empty and
			// nothing is logged.
			if (params != null && !params.isEmpty()) {
				((HttpPost) httpRequest).setEntity(new UrlEncodedFormEntity(params));
				if (Const2.DEVELOPER_MODE2)
					Log.i(TAG, httpRequest.getURI().toString() + " with params "
							+ params);
			}
			break;
		}
		HttpResponse response = httpClient.execute(httpRequest);
		// Any status other than 200, including other 2xx codes, leaves entity null.
		if (response.getStatusLine().getStatusCode() == 200) {
			entity = response.getEntity();
		}

		// Remember the failed GET url for getUrl()
		if (entity == null && sb != null) {
			HttpTools.url = sb.toString();
		} else {
			HttpTools.url = null;
		}
		if (entity == null)
			Log.d(TAG, response.getStatusLine().getStatusCode() + ":"
					+ response.getStatusLine().getReasonPhrase());
		return entity;
	}

	public static long getLength(HttpEntity entity) {
		// -1 means there is no entity; getContentLength itself may also return a negative value
		// when the length is unknown.
		return entity != null ? entity.getContentLength() : -1;
	}

	public static InputStream getStream(HttpEntity entity)
			throws IllegalStateException, IOException {
		return entity != null ? entity.getContent() : null;
	}
}
