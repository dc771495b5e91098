/*
 * Builds its screen in code: one padded TextView inside a ScrollView, so long stack traces can be
 * scrolled.
 */
package com.velreren.crash.report;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velreren.publicLib.R;

/**
 * Shows the crash report that ExceptionHandler passes as "STACKTRACE" (developer builds only),
 * or a short notice when there is none.
 */
public class CrashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String report = getIntent().getStringExtra("STACKTRACE");
		TextView tvReport = new TextView(this);
		// This is 16 dp in pixels, for example 48 at density 3.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		tvReport.setPadding(padding, padding, padding, padding);
		tvReport.setText(report != null ? report : getString(R.string.crashNotice));
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(tvReport);
		setContentView(scrollView);
	}
}
