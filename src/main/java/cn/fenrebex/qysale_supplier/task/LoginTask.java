package cn.fenrebex.qysale_supplier.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import cn.fenrebex.qysale_supplier.LoginActivity;
import cn.fenrebex.qysale_supplier.R;
import cn.fenrebex.qysale_supplier.model.User;
import cn.fenrebex.qysale_supplier.utils.Const;
import cn.fenrebex.qysale_supplier.utils.Prefs;
import cn.fenrebex.qysale_supplier.utils.TodoContentProvider;

import com.velreren.data.tools.HttpTools;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.os.AsyncTask;
import com.velreren.utils.PControler2;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, Void, String> {

	/**
	 * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards, so the
	 * value is set by the time the User is built.
	 */
	private String loginName;
	public LoginTask(Context context) {
		context_ = context;
		showLoading(R.string.logining);
	}
	/**
	 * Same handoff as loginName; this is the raw password taken from the second execute argument.
	 */
	private String pwd;

	@Override
	protected String doInBackground(String... params) {
		// The stored reg id, with a fixed prefix, is sent as equipCode.
		String regId = "and_" + Prefs.getRegId(context_);
		pwd=params[1];
		loginName = params[0];
		String result = "";
		try {
			 // Expects execute(phone, pwd); only these two values are signed into the accessKey,
			 // and equipCode is sent unsigned.
			 result = OkHttpTools.toString("https://webapi.supplier-shop.example/Api/Supplier/"
					+ "Login.ashx?aim=login", getParams(false, "phone",
					params[0], "pwd", params[1],"equipCode",regId,"accessKey",
					getSignString("phone", params[0], "pwd", params[1]).toLowerCase()),
					HttpTools.METHOD_POST);
		} catch (IOException e) {
			result = NET_ERROR;
			e.printStackTrace();
		}

		System.out.println(result);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (null == context_) {
			dismissLoading();
		} else {
			ResultStatus rs = getResultStatus(result);
			// Stays null unless the reply parses and status is true, so the listener can tell a
			// failed login by the null.
			User user = null;
			if (rs.isStatusOK()) {
				try {

					JSONObject json = new JSONObject(result);
					rs.setMsg(json.getString("errormsg"));
					if (json.getBoolean("status")) {
						user = new User();
						// userId is mandatory because getString throws if it is absent; the other
						// profile fields use optString and fall back to empty strings.
						user.setId(json.getString("userId"));
						user.setPhone(json.optString("phone"));
						user.setName(json.optString("name"));
						user.setIconUrl(json.optString("headPortrait"));
						user.setPassword(pwd);
						user.setLoginName(loginName);
						if(PControler2.isEmpty(user.getPassword())){
						// fall back to a default password when none was given
						user.setPassword("123");
						}
						Const.setUser(user);
						final AccountManager accountManager = AccountManager
								.get(context_);
						final Account startSyncAccount = new Account(user.getId(),
								LoginActivity.PARAM_ACCOUNT_TYPE);
						// addAccountExplicitly returns false when the account already exists, and
						// the setters that follow still update it, so logging in again refreshes
						// the stored data.
						accountManager.addAccountExplicitly(startSyncAccount, null,
								null);
						accountManager.setPassword(startSyncAccount,
								user.getPassword());
						accountManager.setUserData(startSyncAccount, "id",
								user.getId() + "");
						accountManager.setUserData(startSyncAccount, "name",
								user.getName());
						accountManager.setUserData(startSyncAccount, "iconUrl",
								user.getIconUrl());
						accountManager.setUserData(startSyncAccount, "phone",
								user.getPhone());

						// The account is first marked syncable, then sync is enabled, and then a
						// periodic sync is scheduled at LoginActivity.SYNC_FREQUENCY.
						ContentResolver.setIsSyncable(startSyncAccount,
								TodoContentProvider.AUTHORITY, 1);
						ContentResolver.setSyncAutomatically(startSyncAccount,
								TodoContentProvider.AUTHORITY, true);
						ContentResolver.addPeriodicSync(startSyncAccount,
								TodoContentProvider.AUTHORITY, new Bundle(), LoginActivity.SYNC_FREQUENCY);
						// Attaches the account to the user returned by Const.user(context_), which
						// is expected to be the one set just above.
						Const.user(context_).setAccount(startSyncAccount);
						Prefs.setLogout(context_, false);
					}
				
				} catch (JSONException e) {
					rs.setMsg(getString_(R.string.jsonError));
					e.printStackTrace();
				}
			}
			// Runs before dismissLoading, unlike the other tasks, and runs on failure too, with a
			// null user.
			if (null != onTaskListener) {
				onTaskListener.onPostReturn(user);
			}
			dismissLoading();
			makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
			super.onPostExecute(result);
		}
	}

}
