/*
 * Hosts any support Fragment, chosen by its class, inside one generic screen that has a centered
 * custom action-bar title. Callers use the static newInstance or newFragment helpers. These pack
 * the fragment class, a title string resource id and an optional Serializable item into the launch
 * Intent. onCreate reads the extras back, creates the fragment through its no-arg constructor and
 * adds it under its simple class name as the tag. onSaveInstanceState copies the same three extras
 * into the saved state so onCreate can restore them, and results, clicks and back presses are
 * forwarded to the hosted fragment in mFr.
 */
package com.velreren.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.velreren.crash.report.ExceptionHandler;
import com.velreren.fragment.BaseFragment;
import com.velreren.fragment.BaseWebViewFragment;
import com.velreren.publicLib.R;
import com.velreren.utils.SystemBarTintManager;

import java.io.Serializable;

public class ModulesActivity extends ActionBarActivity {

	/**
	 * Keys shared by the launch Intent and the saved state; this class only stores and restores
	 * the FRAGMENT_ITEM payload and never reads it itself.
	 */
	public static final String FRAGMENT_CLASS = "fragment_class";
	public static final String FRAGMENT_TITLE_ID = "fragment_title_id";
	public static final String FRAGMENT_ITEM = "fragment_item";

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Values are copied from the launch intent rather than from mFr, so the restore block in
		// onCreate gets back exactly what was launched; a missing title is saved as 0.
		outState.putSerializable(FRAGMENT_CLASS, getIntent().getSerializableExtra(FRAGMENT_CLASS));
		outState.putInt(FRAGMENT_TITLE_ID, getIntent().getIntExtra(FRAGMENT_TITLE_ID, 0));
		outState.putSerializable(FRAGMENT_ITEM, getIntent().getSerializableExtra(FRAGMENT_ITEM));
	}

	private static void newInstance(Context context,
			Class<? extends Fragment> clazz) {
		newInstance(context, clazz, 0, null);
	}

	public static void newInstance(Context context,
			Class<? extends Fragment> clazz, int title) {
		newInstance(context, clazz, title, null);
	}

	public static void newInstance(Context context,
			Class<? extends Fragment> clazz, String title) {
		newInstance(context, clazz, 0, null);
	}

	public static void newInstance(Context context,
			Class<? extends Fragment> clazz, int title, Serializable item) {
		newInstance(context, clazz, title, item, 0);
	}

	/**
	 * A requestCode of 0 means a plain startActivity, and any other value calls
	 * startActivityForResult, which needs context to be an Activity or the cast throws
	 * ClassCastException.
	 */
	public static void newInstance(Context context,
			Class<? extends Fragment> clazz, int title, Serializable item,
			int requestCode) {
		Intent intent = new Intent(context, ModulesActivity.class);
		intent.putExtra(FRAGMENT_CLASS, clazz);
		intent.putExtra(FRAGMENT_TITLE_ID, title);
		intent.putExtra(FRAGMENT_ITEM, item);
		if (requestCode == 0)
			context.startActivity(intent);
		else
			((Activity) context).startActivityForResult(intent, requestCode);
	}

	/**
	 * Unlike newInstance, every requestCode of 0 or more goes through
	 * fragment.startActivityForResult, and only a negative code starts without a result; so 0 here
	 * expects a result, while 0 in newInstance does not.
	 */
	public static void newFragment(Fragment fragment,
			Class<? extends Fragment> clazz, int title, Serializable item,
			int requestCode) {
		Intent intent = new Intent(fragment.getActivity(), ModulesActivity.class);
		intent.putExtra(FRAGMENT_CLASS, clazz);
		intent.putExtra(FRAGMENT_TITLE_ID, title);
		intent.putExtra(FRAGMENT_ITEM, item);
		if (requestCode >= 0)
			fragment.startActivityForResult(intent, requestCode);
		else
			fragment.startActivity(intent);
	}

	/**
	 * Title 0 is skipped later by setTitle(int), so the screen opens with no title text.
	 */
	public static void newFragment(Fragment fragment,
			Class<? extends Fragment> clazz, Serializable item, int requestCode) {
		newFragment(fragment, clazz, 0, item, requestCode);
	}

	public static void newFragment(Fragment fragment,
			Class<? extends Fragment> clazz, int title, int requestCode) {
		newFragment(fragment, clazz, title, null, requestCode);
	}

	/**
	 * The hosted fragment: on a fresh start it is the instance created in onCreate, and after
	 * recreation it is the one the FragmentManager restored under the class-name tag.
	 */
	Fragment mFr = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Installed before super.onCreate so that from here on an uncaught exception on any thread
		// goes to ExceptionHandler, with this activity as its context.
		Thread
		.setDefaultUncaughtExceptionHandler(new ExceptionHandler(ModulesActivity.this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_modules);
		// Restore the launch extras after the process was recreated
		if (getIntent().getSerializableExtra(FRAGMENT_CLASS) == null
				&& savedInstanceState != null
				&& savedInstanceState.containsKey(FRAGMENT_CLASS)) {
			getIntent().putExtra(FRAGMENT_CLASS,
					savedInstanceState.getSerializable(FRAGMENT_CLASS));
			getIntent().putExtra(FRAGMENT_TITLE_ID,
					savedInstanceState.getInt(FRAGMENT_TITLE_ID));
			getIntent().putExtra(FRAGMENT_ITEM,
					savedInstanceState.getSerializable(FRAGMENT_ITEM));
		}
		Class<? extends Fragment> clazz = (Class<? extends Fragment>) getIntent()
				.getSerializableExtra(FRAGMENT_CLASS);
		titleRes = getIntent().getIntExtra(FRAGMENT_TITLE_ID, 0);
		// The simple class name is used as the tag so that the lookup below finds the fragment the
		// system re-added after recreation.
		String tag = clazz.getSimpleName();
		mFr = getSupportFragmentManager().findFragmentByTag(tag);
		// Only a fresh start creates and adds the fragment, because on recreation the
		// FragmentManager re-adds it itself and a second add would stack another copy in the
		// container.
		if (savedInstanceState == null) {
			try {
				mFr = clazz.newInstance();
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.container, mFr,
								tag
						).commit();
			} catch (Exception e) {
				// If instantiation fails, for example when there is no public no-arg constructor,
				// the error is only printed, the container stays empty and mFr stays null.
				e.printStackTrace();
			}
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(this, true);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.drawable.bg_status_bar);
	}

	private int titleRes;
	private TextView tvTitle;

	@Override
	public void setTitle(int titleId) {
		// 0 means no title was given, so the current text is left unchanged instead of resolving
		// resource 0.
		if (titleId == 0) {
			return;
		}
		setTitle(getString(titleId));
	}

	@Override
	public void setTitle(CharSequence title) {
		// A title set before onStart has built tvTitle is dropped; onStart reapplies titleRes once
		// the view exists.
		if (tvTitle != null)
			tvTitle.setText(title);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_action_bar));

		actionBar.setDisplayShowCustomEnabled(true);
		// The built-in title is hidden and replaced by tvTitle so the text can be centered and
		// wrap to two lines.
		actionBar.setDisplayShowTitleEnabled(false);
		// Centered custom title view in the action bar
		if (tvTitle == null) {
			tvTitle = new TextView(this);
			tvTitle.setGravity(Gravity.CENTER);
			tvTitle.setMaxLines(2);
			tvTitle.setTextColor(getResources().getColor(R.color.white));
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			actionBar.setCustomView(
					tvTitle,
					new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
							ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		setTitle(titleRes);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results reach the fragment, and canceled or other results stop here.
		if (resultCode == RESULT_OK && mFr != null) {
			mFr.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onClicked(View view) {
		// The click is passed on only when the hosted fragment is a BaseFragment, and other
		// fragments never see it.
		if (mFr instanceof BaseFragment) {
			((BaseFragment) mFr).onClicked(view);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first walks the hosted web view's history, and the activity handles back as usual
		// only when the view cannot go back.
		if (mFr instanceof BaseWebViewFragment
				&& ((BaseWebViewFragment) mFr).getWebView().canGoBack()) {
			((BaseWebViewFragment) mFr).getWebView().goBack();
		} else {
			super.onBackPressed();
		}
	}

}
