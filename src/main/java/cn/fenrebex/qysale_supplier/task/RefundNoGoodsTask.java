/*
 * Asks the server to refund one product of an order detail when no goods are to be returned. The
 * constructor stores the detail and product ids and shows loading. doInBackground posts them with
 * the current user's id and password, and onPostExecute toasts either the server message or a
 * success message, calling the listener only when status is true.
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

public class RefundNoGoodsTask extends AsyncTask<String, Void, String> {
	/**
	 * Both ids come from the constructor and are sent as form fields.
	 */
	String detailId;
	String productId;

	@Override
	protected String doInBackground(String... params) {
		String result = "";
		try {
			// This request goes to a different host than the shipping requests, and it sends the
			// stored password as well. The signature covers detailId, userId and pwd in that
			// order, so productId is sent but not signed.
			result = OkHttpTools
					.toString("https://webadmin.supplier-shop.example/Api/Supplier/Refund.ashx?aim=refundNoGoods",
							getParams("userId", Const.user(context_).getId(), "pwd",
									Const.user(context_).getPassword(),
									"detailId", detailId, "productId", productId,
									"accessKey",getSignString("detailId", detailId, "userId", Const.user(context_).getId(), "pwd", Const.user(context_).getPassword()).toLowerCase()), HttpTools.METHOD_POST);
		} catch (IOException e) {
			result = NET_ERROR;
			e.printStackTrace();
		}
		return result;
	}

	public RefundNoGoodsTask(Context context, String detailId, String productId) {
		this.context_ = context;
		this.detailId = detailId;
		this.productId = productId;
		showLoading(R.string.delivery);
	}

	@Override
	protected void onPostExecute(String result) {
		// Without a context, only the loading indicator is closed.
		if (null == context_) {
			dismissLoading();
		} else {
			ResultStatus rs = getResultStatus(result);
			if (rs.isStatusOK()) {
				try {
					JSONObject json = new JSONObject(result);
					// A reply that is not JSON, or that lacks errormsg or status, replaces the
					// message with jsonError and skips the listener.
					rs.setMsg(json.getString("errormsg"));
					if (json.getBoolean("status")) {
						rs.setMsg(getString_(R.string.agree_refundNo_success));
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
