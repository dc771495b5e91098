/*
 * Submits the courier code and tracking number for one supplier order and reports whether shipping
 * was accepted. The constructor shows a loading indicator, doInBackground posts the form built
 * from the execute arguments, and onPostExecute shows the server's message or a success message
 * and calls the listener only when status is true.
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

public class DeliveryTask extends AsyncTask<String, Void, String> {

	public DeliveryTask(Context context) {
		this.context_ = context;
		showLoading(R.string.delivery);
	}

	/**
	 * Expects execute(expressCode, expressNo, orderSupplierId) in that order; fewer than three
	 * arguments throws ArrayIndexOutOfBoundsException on the background thread.
	 */
	@Override
	protected String doInBackground(String... params) {
		String result = "";
		try {
			// Only userId and orderSupplierId go into the accessKey signature, so the express
			// fields are sent but not signed.
			result = OkHttpTools
					.toString("https://webapi.supplier-shop.example/Api/Supplier/SendGoods.ashx?aim=send", getParams(
							"expressCode", params[0],
							"expressNo", params[1],
							"userId", Const.user(context_).getId(),
							"orderSupplierId", params[2],
							"accessKey",getSignString("userId",Const.user(context_).getId(), "orderSupplierId",params[2]).toLowerCase()), HttpTools.METHOD_POST);
		} catch (IOException e) {
			result = NET_ERROR;
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// With no context there is nothing to toast, so only the loading indicator is closed and
		// the listener is skipped.
		if (null == context_) {
			dismissLoading();
		} else {
			ResultStatus rs = getResultStatus(result);
			if (rs.isStatusOK()) {
				try {
					JSONObject json = new JSONObject(result);
					System.out.println(json + " json ");
					// This message is kept when status is false, so a rejection shows the server's
					// own text.
					rs.setMsg(json.getString("errormsg"));
					if (json.getBoolean("status")) {
						rs.setMsg(getString_(R.string.deliverySuccess));
						if (null != onTaskListener) {
							onTaskListener.onPostReturn();
						}
					}
				} catch (JSONException e) {
					rs.setMsg(getString_(R.string.jsonError));
					e.printStackTrace();
				}
			}
			// The listener has already run by this point, so it sees the loading indicator still
			// open.
			dismissLoading();
			makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
			super.onPostExecute(result);
		}
	}

}
