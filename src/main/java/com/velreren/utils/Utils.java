/*
 * Compares a server version code with the installed app's code.
 */
package com.velreren.utils;

public class Utils {

	/** Whether versionCode is above the installed one (Const2.nowVersionCode). */
	public static boolean isNewVersion(int versionCode) {
		return versionCode > Const2.nowVersionCode;
	}
}
