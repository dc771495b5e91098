/*
 * Checks ModulesActivity as a host. open() starts it through newInstance from a plain Activity,
 * with a fragment class, a title string and an extra item, then sets it up from the captured
 * intent. The tests check the fragment in R.id.container, the custom title view, the translucent
 * status bar with its tint view, and the forwarding of clicks and results to the fragment. They
 * also check how back and home walk a BaseWebViewFragment's page history. ModulesActivity replaces
 * the JVM-wide default uncaught handler, so each test puts back the handler captured when the test
 * instance was made.
 */
package com.velreren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velreren.fragment.BaseFragment;
import com.velreren.fragment.BaseWebViewFragment;
import com.velreren.publicLib.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** L1: ModulesActivity hosts the fragment class its intent names, with its title and status bar tint. */
@RunWith(RobolectricTestRunner.class)
public class ModulesActivityTest
{
	/** The caller's fragment. */
	public static class CallerFragment extends BaseFragment
	{
		/**
		 * The last view handed on by the host's onClicked, so tests can check that clicks reach
		 * the fragment.
		 */
		View clicked;
		/**
		 * Stays 0 until a result arrives; -99 marks a result that came with a request code other
		 * than 5.
		 */
		int resultCode;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			return new FrameLayout(getActivity());
		}

		@Override
		public void onClicked(View view)
		{
			clicked = view;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			// Keeping the result only for request code 5 also shows that the host passes on the
			// request code it started with.
			this.resultCode = requestCode == 5 ? resultCode : -99;
		}
	}

	/**
	 * An empty subclass, so the host shows a plain BaseWebViewFragment with its web view.
	 */
	public static class PageFragment extends BaseWebViewFragment
	{
	}

	/**
	 * Read when JUnit makes the test instance, which happens before any ModulesActivity in that
	 * test can replace it.
	 */
	private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restoreHandler()
	{
		// ModulesActivity sets the crash handler for the whole JVM
		Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
	}

	/**
	 * Returns the controller rather than the activity, so a test can recreate the screen.
	 */
	private static ActivityController<ModulesActivity> open(Class<? extends android.support.v4.app.Fragment> clazz, int title)
	{
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// The extra "item-7" is read back under FRAGMENT_ITEM in the first test.
		ModulesActivity.newInstance(caller, clazz, title, "item-7");
		return Robolectric.buildActivity(ModulesActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
	}

	/**
	 * Looks only at the decor view's direct children, for one whose background came from
	 * bg_status_bar. It returns null when there is none, and the visibility check then fails with
	 * a NullPointerException.
	 */
	private static View tintView(Activity activity)
	{
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		for(int i = 0; i < decor.getChildCount(); i++)
			if(decor.getChildAt(i).getBackground() != null
					&& shadowOf(decor.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.bg_status_bar)
				return decor.getChildAt(i);
		return null;
	}

	@Test
	public void hostsTheFragmentWithTitleAndTintAndPassesClicks()
	{
		ModulesActivity activity = open(CallerFragment.class, R.string.orderDetail).get();

		CallerFragment fragment = (CallerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
		assertEquals("item-7", activity.getIntent().getSerializableExtra(ModulesActivity.FRAGMENT_ITEM));
		assertEquals("订单详情", ((TextView) activity.getSupportActionBar().getCustomView()).getText().toString());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
		assertEquals(View.VISIBLE, tintView(activity).getVisibility());
		// getLocationInWindow writes x into top[0] and y into top[1].
		int[] top = new int[2];
		fragment.getView().getLocationInWindow(top);
		assertEquals(activity.getSupportActionBar().getHeight(), top[1]); // below the bar, not under it

		Button button = new Button(activity);
		activity.onClicked(button); // as android:onClick="onClicked" in the fragment's layout
		assertSame(button, fragment.clicked);
	}

	@Test
	public void recreationKeepsTheOneFragmentAndOnlyOkResultsReachIt()
	{
		ActivityController<ModulesActivity> controller = open(CallerFragment.class, R.string.orderDetail);
		// recreate destroys and rebuilds the activity; the count of 1 below shows the restored
		// fragment was not joined by a second, new one.
		controller.recreate();
		ModulesActivity activity = controller.get();
		assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
		CallerFragment fragment = (CallerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
		Button button = new Button(activity);
		activity.onClicked(button);
		assertSame(button, fragment.clicked);

		// a screen the host opens for a result: only RESULT_OK is handed to the fragment
		ModulesActivity.newInstance(activity, CallerFragment.class, 0, null, 5);
		Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(opened, Activity.RESULT_CANCELED, null);
		assertEquals(0, fragment.resultCode);
		shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, null);
		// RESULT_OK is -1, so this value could only come from a delivery made with request code 5.
		assertEquals(Activity.RESULT_OK, fragment.resultCode);
	}

	@Test
	public void backAndHomeWalkTheWebPageHistoryThenClose()
	{
		ModulesActivity activity = open(PageFragment.class, 0).get();
		PageFragment fragment = (PageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
		WebView webView = fragment.getWebView();
		// Three pages are loaded and pushed, so the history holds pages 1 to 3, with 3 current.
		for(int i = 1; i <= 3; i++)
		{
			webView.loadUrl("http://pages.example/" + i);
			shadowOf(webView).pushEntryToHistory("http://pages.example/" + i); // the page's engine keeps its history
		}

		// Back goes from page 3 to 2, and home goes from 2 to 1; neither closes the screen while
		// history remains.
		activity.onBackPressed();
		assertEquals("http://pages.example/2", webView.getOriginalUrl());
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals("http://pages.example/1", webView.getOriginalUrl());
		assertFalse(activity.isFinishing());

		// At page 1 there is nothing to go back to, so this back press finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
