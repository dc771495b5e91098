/*
 * Configures a ProgressDialog once in its constructor; callers show and dismiss it, as
 * AsyncTask.showLoading does.
 */
package com.velreren.app;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning "please wait" dialog showing the given message; touching outside does not close it.
 */
public class LoadingProgressDialog extends ProgressDialog {

	public LoadingProgressDialog(Context context, String message) {
		super(context);
		setIndeterminate(true);
		setCanceledOnTouchOutside(false);
		setMessage(message);
	}
}
