/*
 * Extends the platform AsyncTask with helpers shared by the tasks built on it. A subclass sets
 * context_ first, since showLoading, getString_, makeToast and getResultStatus all read it. The
 * loading dialog lives in one field, so a new one replaces any already shown. getParams builds the
 * request's name/value list, and getSignString hashes the same pairs plus the shared key into the
 * sign value.
 */
package com.velreren.os;

import android.content.Context;

import com.velreren.adapter.listener.SimpleTaskListener;
import com.velreren.app.LoadingProgressDialog;
import com.velreren.entity.ResultStatus;
import com.velreren.publicLib.R;
import com.velreren.utils.MD5Util;
import com.velreren.utils.PControler2;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * Base of every task: the context, a loading dialog, a listener for the result and the helpers
 * that build signed request params and judge the raw result.
 */
public abstract class AsyncTask<Params, Progress, Result> extends
		android.os.AsyncTask<Params, Progress, Result> {

	/** doInBackground returns this when the request failed. */
	public static final String NET_ERROR = PControler2.NET_ERROR;
	/** The secret appended to every signed string, shared with the server. */
	private static final String SIGN_KEY = "velreren-app-key";

	/**
	 * May be null: showLoading then does nothing and getString_ returns an empty string.
	 */
	protected Context context_;
	protected SimpleTaskListener onTaskListener;
	private LoadingProgressDialog loading;

	protected void setContext_(Context context) {
		context_ = context;
	}

	public void setOnTaskListener(SimpleTaskListener onTaskListener) {
		this.onTaskListener = onTaskListener;
	}

	protected void showLoading() {
		showLoading(R.string.loadingData);
	}

	protected void showLoading(int msgId) {
		showLoading(context_, msgId);
	}

	protected void showLoading(Context context, int msgId) {
		if (context == null)
			return;
		// Closing any earlier dialog first keeps at most one on screen.
		dismissLoading();
		loading = new LoadingProgressDialog(context, context.getString(msgId));
		loading.show();
	}

	protected void dismissLoading() {
		if (loading != null && loading.isShowing())
			loading.dismiss();
	}

	/** Not OK with the network error message when the result is empty or NET_ERROR, else OK. */
	protected ResultStatus getResultStatus(String result) {
		// For example, null or NET_ERROR gives not OK. Any other text, even an error answer from
		// the server, gives OK, which leaves content checks to the caller.
		if (PControler2.isEmpty(result) || NET_ERROR.equals(result))
			return new ResultStatus(false, getString_(R.string.netErrorCheckAndTry));
		return new ResultStatus(true, "");
	}

	protected String getString_(int resId) {
		return context_ == null ? "" : context_.getString(resId);
	}

	protected void makeToast(String msg, int duration) {
		PControler2.makeToast(context_, msg, duration);
	}

	protected void makeToast(int msgId, int duration) {
		PControler2.makeToast(context_, msgId, duration);
	}

	/** Pairs key1, value1, key2, value2 ... as they are. */
	protected static ArrayList<BasicNameValuePair> getParams(String... keyValuePairs) {
		// An odd count drops the last key, because the loop needs both halves of a pair; for
		// example, five strings give two pairs.
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(keyValuePairs.length / 2);
		for (int i = 0; i + 1 < keyValuePairs.length; i += 2)
			params.add(new BasicNameValuePair(keyValuePairs[i], keyValuePairs[i + 1]));
		return params;
	}

	/** LoginTask, the only caller, passes encode false: the pairs as they are. */
	protected static ArrayList<BasicNameValuePair> getParams(boolean encode, String... keyValuePairs) {
		return getParams(keyValuePairs);
	}

	/** Sign rule: MD5 (upper-case hex) of "k1=v1&k2=v2&...&key=" + SIGN_KEY, pairs in the given order. */
	public static String getSignString(String... keyValuePairs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < keyValuePairs.length; i += 2)
			sb.append(keyValuePairs[i]).append('=').append(keyValuePairs[i + 1]).append('&');
		sb.append("key=").append(SIGN_KEY);
		return MD5Util.getMD5String(sb.toString());
	}
}
