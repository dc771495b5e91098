/*
 * Tells the server that the supplier agrees to a return request for one order detail, then reports
 * the outcome. The constructor stores the context and detail id and shows a loading indicator.
 * doInBackground posts the request off the main thread, and onPostExecute turns the JSON reply
 * into a toast and notifies the listener only on success.
 */
package cn.fenrebex.qysale_supplier.task;

import android.content.Context;
import android.widget.Toast;

import cn.fenrebex.qysale_supplier.R;
import cn.fenrebex.qysale_supplier.utils.Const;

import com.velreren.data.tools.HttpTools;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.os.AsyncTask;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AgreeReturnTask extends AsyncTask<String, Void, String> {
	/**
	 * Set only by the constructor; any arguments passed to execute are ignored.
	 */
	String detailId;

	@Override
	protected String doInBackground(String... params) {
		String result = "";
		try {
			// The accessKey is signed over userId and detailId and lowercased before it is sent.
			result = OkHttpTools
					.toString("https://webapi.supplier-shop.example/Api/Supplier/SendGoods.ashx?aim=agree", getParams(
							"userId", Const.user(context_).getId(),
							"detailId", detailId,
							"accessKey",getSignString("userId",Const.user(context_).getId(), "detailId",detailId).toLowerCase()), HttpTools.METHOD_POST);
		} catch (IOException e) {
			// A network failure returns NET_ERROR instead of throwing, so onPostExecute decides
			// the outcome through getResultStatus.
			result = NET_ERROR;
			e.printStackTrace();
		}
		return result;
	}

	public AgreeReturnTask(Context context, String detailId) {
		this.context_ = context;
		this.detailId = detailId;
		showLoading(R.string.delivery);
	}

	@Override
	protected void onPostExecute(String result) {
		if (null == context_) {
			dismissLoading();
		} else {
			ResultStatus rs = getResultStatus(result);
			if (rs.isStatusOK()) {
				try {
					JSONObject json = new JSONObject(result);
					// The server's errormsg is the default message and is replaced only when
					// status is true; a missing key or a non-JSON body ends in the jsonError
					// message.
					rs.setMsg(json.getString("errormsg"));
					if (json.getBoolean("status")) {
						rs.setMsg(getString_(R.string.agree_return_success));
						if (null != onTaskListener) {
							onTaskListener.onPostReturn();
						}
					}
				} catch (JSONException e) {
					rs.setMsg(getString_(R.string.jsonError));
					e.printStackTrace();
				}
			}
			dismissLoading();
			makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
			super.onPostExecute(result);
		}
	}

}
