/*
 * Wraps SharedPreferences. Static methods read and write the push registration id and a logged-out
 * flag in one shared file. Instance methods keep per-user counts in a file whose name ends with
 * the current user's id.
 */
package cn.fenrebex.qysale_supplier.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
	Context context;

	public Prefs(Context context) {
		this.context = context;
	}

	public static final String FILE_NAME = "preferences";
	public static final String REG_ID = "reg_id";
	public static final String IS_LOGOUT = "is_logout";

	/**
	 * commit() writes synchronously, so the value is stored before this returns.
	 */
	public static void setRegId(Context context, String regId) {
		SharedPreferences preferences = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		preferences.edit().putString(REG_ID, regId).commit();
	}

	public static String getRegId(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
				.getString(REG_ID, "");
	}

	/**
	 * 设置是否已经登出
	 * 
	 */
	public static void setLogout(Context context, boolean isLogout) {
		SharedPreferences preferences = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		preferences.edit().putBoolean(IS_LOGOUT, isLogout).commit();
	}

	public static boolean isLogout(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
				.getBoolean(IS_LOGOUT, false);
	}

	/**
	 * For a user id of 42 the file is preferences42, so each account keeps its own counts. Keys
	 * never written return 0.
	 */
	public int getOldNum(String key) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME
				+ Const.user(context).getId(), Context.MODE_PRIVATE);
		return sp.getInt(key, 0);
	}

	public void setOldNum(String key, int num) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME
				+ Const.user(context).getId(), Context.MODE_PRIVATE);
		sp.edit().putInt(key, num).commit();
	}
}
