/*
 * Runs an HTTP POST in the background with form fields taken from a flat JSON object, then passes
 * the server's text to a listener. The constructor stores the URL and parameters and calls
 * showLoading. doInBackground builds and sends the request, and onPostExecute reads the result
 * status, calls the listener, dismisses loading and toasts the status message.
 */
package com.velreren.task;

import android.content.Context;
import android.widget.Toast;

import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.os.AsyncTask;
import com.velreren.publicLib.R;
import com.velreren.utils.PControler2;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PostTask extends AsyncTask<Void, Void, String> {
    /**
     * http post 用到url
     */
    private String mUrl;

    /**
     * post 请求参数,json 格式
     */
    private String mParams;
    private OnPostSuccessListener mOnPostSuccessListener;

    /**
     * Result string that marks a parameter string which couldn't be parsed as JSON.
     */
    public static final String JSON_ERROR = "jsonError";

    public PostTask(Context context, String url, String params) {
        mUrl = url;
        context_ = context;
        this.mParams = params;
        showLoading();
    }

    @Override
    protected String doInBackground(Void... params) {
        // With null or empty params no request is sent, and the empty string is returned.
        String postResult = "";
        if (mParams != null && mParams.length() > 0) {
            try {
                JSONObject json = new JSONObject(mParams);
                ArrayList<BasicNameValuePair> postParams = new ArrayList<>(json.length());
                Iterator<String> keys = json.keys();
                String key;
                String value;
                while (keys.hasNext()) {
                    key = keys.next();
                    // getString also returns non-string values as text, so 5 becomes "5"; each
                    // value is then URL-encoded before it goes into the form.
                    value = json.getString(key);
                    postParams.add(new BasicNameValuePair(key, URLEncoder.encode(value)));
                }
                postResult = HttpTools.toString(mUrl, postParams, HttpTools.METHOD_POST);
            } catch (JSONException e) {
                postResult = JSON_ERROR;
                e.printStackTrace();
            } catch (Exception e) {
                postResult = PControler2.NET_ERROR;
                e.printStackTrace();
            }

        }
        return postResult;
    }

    public interface OnPostSuccessListener {
        /**
         * onPostSuccess
         *
         * @param result the server response
         */
        void onPostSuccess(String result);

        void onPostFail(String msg);
    }

    public void setOnPostSuccessListener(OnPostSuccessListener onPostSuccessListener) {
        this.mOnPostSuccessListener = onPostSuccessListener;
    }

    @Override
    protected void onPostExecute(String result) {
        ResultStatus rs = getResultStatus(result);
        if (rs.isStatusOK()) {
            // JSON_ERROR is handled only when getResultStatus reports OK; it replaces the message
            // with the jsonError string and onPostSuccess is not called.
            if (JSON_ERROR.equals(result)) {
                rs.setMsg(getString_(R.string.jsonError));
            } else {
                if (mOnPostSuccessListener != null)
                    mOnPostSuccessListener.onPostSuccess(result);
            }
        } else if (mOnPostSuccessListener != null) {
            mOnPostSuccessListener.onPostFail(rs.getMsg());
        }
        dismissLoading();
        // The status message is toasted on every outcome, after the listener has run.
        makeToast(rs.getMsg(), Toast.LENGTH_LONG);
    }
}
