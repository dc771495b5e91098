/*
 * Handles session-level actions: an offline notice offering a re-login, logout, a login check, and
 * recording message counts from push notifications. Login state lives in the cached User from
 * Const. Logout clears that User and the stored account password. The offline notice either
 * retries a login with the cached phone and password or falls back to logout.
 */
package cn.fenrebex.qysale_supplier.utils;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import cn.fenrebex.qysale_supplier.LoginActivity;
import cn.fenrebex.qysale_supplier.R;
import cn.fenrebex.qysale_supplier.model.User;
import cn.fenrebex.qysale_supplier.task.LoginTask;

import com.velreren.adapter.listener.SimpleTaskListener;
import com.velreren.utils.AlertUtils;
import com.velreren.utils.Const2;
import com.velreren.utils.PControler2;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.io.Serializable;

public class PControler {

	/**
	 * The dialog is only built when the cached phone and password are both non-empty and the
	 * password is not "123". Otherwise offlineDialog stays null, and that null is what goes to
	 * AlertUtils.show.
	 */
	public static AlertDialog showOfflineNoticeAlert(final Context context,
			final String msg) {
		AlertDialog offlineDialog = null;
		String phone = Const.user(context).getPhone();

		String password = Const.user(context).getPassword();
		if (PControler2.isAllNotEmpty(phone, password)
				&& !password.equals("123")) {
			final TextView tvMessage = new TextView(context);

			// msg is rendered as HTML, so it may carry markup.
			tvMessage.setText(Html.fromHtml(msg));
			tvMessage.setPadding(10, 10, 10, 10);
			tvMessage.setTextSize(18);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(tvMessage);
			builder.setTitle(R.string.offlineNotice);
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							PControler.logout(context, true);
						}
					});
			builder.setPositiveButton(R.string.reLogin,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							LoginTask loginTask = new LoginTask(context);
							loginTask.setOnTaskListener(new SimpleTaskListener() {
								@Override
								public void onPostReturn(Serializable result) {
									// A null result re-opens this same notice, so a failed login
									// keeps offering the choice until the user cancels or a login
									// returns a result.
									if (result == null)
										showOfflineNoticeAlert(context, msg);
								}
							});
							loginTask.executeOnExecutor(
									Const2.LIMITED_TASK_EXECUTOR2,
									Const.user(context).getPhone(), Const
											.user(context).getPassword());
						}
					});
			offlineDialog = builder.create();
			// Touching outside the dialog does not dismiss it.
			offlineDialog.setCanceledOnTouchOutside(false);
		}
		// Set on the shared AlertUtils field just before showing, so this dialog's title uses the
		// red colour.
		AlertUtils.titleColorId = R.color.red;
		return AlertUtils.show(offlineDialog);
	}

	public static void logout(Context context) {
		logout(context, true);
	}

	/**
	 * The account is read before setUser(null), because a later read would make Const.user reload
	 * or create a User. FLAG_ACTIVITY_NEW_TASK lets the login screen start from a non-Activity
	 * context.
	 */
	public static void logout(Context context, boolean isJump) {
		AccountManager accountManager = AccountManager.get(context);
		accountManager.clearPassword(Const.user(context).getAccount());
		Const.setUser(null);
		if (isJump) {
			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("countDowmTime", 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Logged in means the cached User has a non-empty password. When it does not, isJump opens the
	 * login screen and false is returned.
	 */
	public static boolean isLogin(Activity activity, boolean isJump) {
		User user = Const.user(activity);
		if (user != null && !TextUtils.isEmpty(user.getPassword()))
			return true;
		else {
			if (isJump) {
				Intent intent = new Intent(activity, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			}
		}
		return false;
	}

	/**
	 * @param resId
	 *            是清除哪个fragment消息
	 */
	public static void setOldNum(Activity activity, int resId) {
		// Only intents that carry key_message are processed; any other intent returns without
		// storing anything.
		Intent intent = activity.getIntent();
		if (intent == null || !intent.hasExtra("key_message")) {
			return;
		}
		MiPushMessage message = (MiPushMessage) intent
				.getSerializableExtra("key_message");
		// 获取消息总数
		String num = message.getExtra().get("num");
		// A missing or non-numeric num throws and is swallowed, leaving the stored count
		// unchanged. For example, num "7" stores 7 under the resource entry name of resId in the
		// per-user preferences.
		try {
			int totalNum = Integer.valueOf(num);
			new Prefs(activity).setOldNum(activity.getResources()
					.getResourceEntryName(resId), totalNum);
		} catch (Exception e) {

		}
	}
}
