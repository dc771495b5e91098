/*
 * Gathers stateless static helpers: emptiness and e-mail checks on strings, null-tolerant toast
 * and dialog calls, a clipboard copy, an image pick or crop intent builder and a crash-report
 * text. Only the compiled e-mail pattern is kept between calls. Any screen holding a Context can
 * call these in any order.
 */
package com.velreren.utils;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * Small helpers shared by the library and the app.
 */
public class PControler2 {
	/** The result a task gives when its request failed. */
	public static final String NET_ERROR = "NET_ERROR";
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * With no arguments the loop never runs and the result is true; one null or zero-length value
	 * gives false.
	 */
	public static boolean isAllNotEmpty(String... values) {
		for (String value : values)
			if (isEmpty(value))
				return false;
		return true;
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	/** Shows msg as a toast; no context or an empty message shows nothing. */
	public static void makeToast(Context context, String msg, int duration) {
		if (context != null && isNotEmpty(msg))
			Toast.makeText(context, msg, duration).show();
	}

	/**
	 * The resource id is resolved first, so the string overload applies its empty-message guard.
	 */
	public static void makeToast(Context context, int msgId, int duration) {
		if (context != null)
			makeToast(context, context.getString(msgId), duration);
	}

	/**
	 * A null dialog is ignored, and isShowing keeps an already closed dialog from being dismissed
	 * again.
	 */
	public static void dismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	public static void copyStringToClip(Context context, String text) {
		// context must not be null here; unlike makeToast there is no guard.
		ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/**
	 * Adds the crop extras (outputX x outputY, written to uri, or returned as data with
	 * returnData) to intent and starts it from fragment for requestCode. A pick intent gets the
	 * image type; any other (a crop) gets uri as its data.
	 */
	public static void cropImageUri(Fragment fragment, int outputX, int outputY, Intent intent,
			Uri uri, boolean returnData, int requestCode) {
		if (Intent.ACTION_PICK.equals(intent.getAction()))
			intent.setType("image/*");
		else
			intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// The aspect ratio equals the output size, so 200 by 200 asks for a 1:1 crop.
		intent.putExtra("aspectX", outputX);
		intent.putExtra("aspectY", outputY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", returnData);
		// Both branches pass the same uri as EXTRA_OUTPUT, so for a crop the source and the output
		// are the same uri.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("outputFormat", "JPEG");
		fragment.startActivityForResult(intent, requestCode);
	}

	/** The crash report: app version and device, then errorInfo. */
	public static String CreateInformationString(Context context, String errorInfo) {
		StringBuilder sb = new StringBuilder();
		try {
			// Flag 0 asks for no extra package details; only the name, versionName and versionCode
			// are read.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			sb.append("Package : ").append(info.packageName).append('\n');
			sb.append("Version : ").append(info.versionName).append(" (").append(info.versionCode).append(")\n");
		} catch (PackageManager.NameNotFoundException e) {
			sb.append("Package : ").append(context.getPackageName()).append('\n');
		}
		sb.append("Device : ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
		sb.append("Android : ").append(Build.VERSION.RELEASE).append(" (SDK ").append(Build.VERSION.SDK_INT).append(")\n");
		sb.append(errorInfo);
		return sb.toString();
	}
}
