/*
 * Keeps the logged-in User in a static cache, loading it lazily from the SyncApplication, and lets
 * other code replace or clear it with setUser.
 */
package cn.fenrebex.qysale_supplier.utils;

import android.app.Activity;
import android.content.Context;

import cn.fenrebex.qysale_supplier.SyncApplication;
import cn.fenrebex.qysale_supplier.model.User;

public class Const {
	private static User user;

	public static final String WXPAY_APP_ID = "YOUR_WX_APP_ID";
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";// 公众平台id

	/**
	 * Double-checked locking fills the cache from the application, casting an Activity's
	 * application to SyncApplication. If that still yields null, an empty User is cached, so this
	 * never returns null and keeps that empty User until setUser changes it.
	 */
	public static User user(Context context) {
		if (user == null) {
			synchronized (User.class) {
				if (user == null) {
					if (context instanceof SyncApplication) {
						user = ((SyncApplication) context).getAccUser();
					} else if (context instanceof Activity) {
						user = ((SyncApplication) ((Activity) context)
								.getApplication()).getAccUser();
					}
				}
			}
		}
		if (user == null) {
			user = new User();
		}
		return user;
	}

	public static void setUser(User user) {
		Const.user = user;
	}
}
