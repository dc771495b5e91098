/*
 * Sends one blocking request through a shared client and returns the body text. toString picks a
 * form POST or a query GET from the method code and turns null values into empty strings. It then
 * checks the status and closes the response, blocking the calling thread throughout.
 */
package com.velreren.data.tools;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;

/**
 * HTTP through OkHttp: GET with the params as a query, POST with them as a form body.
 */
public class OkHttpTools {
	// A plain client: it follows the JVM's proxy settings on each call.
	private static final OkHttpClient CLIENT = new OkHttpClient();

	/**
	 * method is HttpTools.METHOD_GET (1) or METHOD_POST (2); params may be null. Returns the
	 * body; an answer other than 2xx throws IOException.
	 */
	public static String toString(String url, ArrayList<BasicNameValuePair> params, int method)
			throws IOException {
		Request.Builder request = new Request.Builder();
		// Any method other than METHOD_POST is sent as a GET.
		if (method == HttpTools.METHOD_POST) {
			FormBody.Builder form = new FormBody.Builder();
			if (params != null)
				for (BasicNameValuePair param : params)
					form.add(param.getName(), param.getValue() == null ? "" : param.getValue());
			request.url(url).post(form.build());
		} else {
			// HttpUrl keeps a query the url already holds and adds the params after it
			HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
			if (params != null)
				for (BasicNameValuePair param : params)
					httpUrl.addQueryParameter(param.getName(), param.getValue() == null ? "" : param.getValue());
			request.url(httpUrl.build());
		}
		Response response = CLIENT.newCall(request.build()).execute();
		try {
			if (!response.isSuccessful())
				throw new IOException(response.code() + ":" + response.message() + " " + url);
			return response.body().string();
		} finally {
			// Closing in finally releases the connection even when the status check throws or
			// reading the body fails.
			response.close();
		}
	}
}
