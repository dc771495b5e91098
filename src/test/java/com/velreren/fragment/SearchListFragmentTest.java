/*
 * Tests SearchListFragment as a dialog that TargetFragment opens with setTargetFragment. The user
 * filters it through the toolbar SearchView, and it returns the choice through the target's
 * onActivityResult. open() hosts the target in ModulesActivity, has it show the list with a
 * preselected value, and returns the shown list. search() types a query and waits for the filtered
 * adapter size. The test walks through the preselection, filtering and the final tap, then checks
 * the result, the toast and that the dialog is gone.
 */
package com.velreren.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenrebex.qysale_supplier.Shop;

import com.velreren.activity.ModulesActivity;
import com.velreren.publicLib.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** L9: the searchable single-choice list returns the choice to its target fragment. */
@RunWith(RobolectricTestRunner.class)
public class SearchListFragmentTest
{
	/** The caller: a fragment that asks for a choice. */
	public static class TargetFragment extends BaseFragment
	{
		/**
		 * These are set only on RESULT_OK, so they stay 0 and null if the list closes without a
		 * choice.
		 */
		int requestCode;
		String chosen;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			return new FrameLayout(getActivity());
		}

		void pick(String selected)
		{
			SearchListFragment list = SearchListFragment.newInstance(R.array.searchListSample, selected);
			// Request code 9 is the code the target must get back.
			list.setTargetFragment(this, 9);
			list.show(getFragmentManager(), "search");
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				this.requestCode = requestCode;
				// The result string holds the row's full entry, both the name and the code around
				// the ';'.
				chosen = data.getStringExtra(SearchListFragment.SELECTED_ITEM);
			}
		}
	}

	/**
	 * Saved at construction and restored after the test, so a handler installed during the test
	 * does not carry over.
	 */
	private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restoreHandler()
	{
		Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
	}

	private TargetFragment target;

	private SearchListFragment open(String selected)
	{
		// A plain activity is set up only to serve as the Intent's context.
		Intent intent = new Intent(Robolectric.setupActivity(Activity.class), ModulesActivity.class)
				.putExtra(ModulesActivity.FRAGMENT_CLASS, TargetFragment.class);
		ModulesActivity activity = Robolectric.buildActivity(ModulesActivity.class, intent).setup().get();
		target = (TargetFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
		target.pick(selected);
		// Lets the show transaction commit so the tag lookup finds the dialog.
		ShadowLooper.idleMainLooper();
		return (SearchListFragment) activity.getSupportFragmentManager().findFragmentByTag("search");
	}

	private static String shown(ListView list, int position)
	{
		// Builds a row view to read what the list displays; for position 2 that is the name
		// without the code.
		return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
	}

	private static void search(SearchListFragment fragment, String query, int count) throws Exception
	{
		Toolbar toolbar = (Toolbar) fragment.getView().findViewById(R.id.toolbar);
		SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.searchViewLayout).getActionView();
		// false sets the text without submitting it; the filter reacts to the text change alone.
		searchView.setQuery(query, false);
		ListView list = (ListView) fragment.getView().findViewById(R.id.listView);
		// The adapter count may change after setQuery returns, so the test waits for it instead of
		// reading it at once.
		Shop.waitFor(() -> list.getAdapter().getCount() == count);
	}

	@Test
	public void filteredChoiceReturnsToTarget() throws Exception
	{
		SearchListFragment fragment = open("YTO");
		ListView list = (ListView) fragment.getView().findViewById(R.id.listView);
		assertEquals(4, list.getCount());
		// The preselected "YTO" checks the row at position 2.
		assertEquals(2, list.getCheckedItemPosition());
		assertEquals("圆通速递", shown(list, 2));

		// "中" matches no row, "" brings back all four, and "申" leaves one.
		search(fragment, "中", 0);
		search(fragment, "", 4); // a cleared search shows all again
		search(fragment, "申", 1);
		View row = list.getAdapter().getView(0, null, list);
		// Tapping the one remaining row returns its entry to the target.
		list.performItemClick(row, 0, 0);
		ShadowLooper.idleMainLooper();

		assertEquals(9, target.requestCode);
		assertEquals("申通快递;STO", target.chosen);
		assertEquals("已选择：申通快递", ShadowToast.getTextOfLatestToast());
		assertNull(target.getFragmentManager().findFragmentByTag("search"));
	}
}
