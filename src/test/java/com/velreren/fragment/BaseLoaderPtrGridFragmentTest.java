/*
 * Tests BaseLoaderPtrGridFragment and provides the helpers the custom-list test imports. Those
 * helpers are a static page source (total, asked, message), open, which hosts a fragment in
 * ModulesActivity, and scrollToEnd, which sets off a load-more. ask counts each request; its task
 * builds the page's items in onPostExecute and hands them, with message, to the fragment.
 * NumbersFragment wires a two-column PullToRefreshGridView; the tests page 25 items to their end,
 * pull to refresh, and check the empty text and a task's message on an empty source. open resets
 * the statics, and since they are shared, the tests that use them must not run at the same time.
 */
package com.velreren.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.fenrebex.qysale_supplier.Shop;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.velreren.activity.ModulesActivity;
import com.velreren.os.AsyncTask;
import com.velreren.publicLib.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.function.BiConsumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** L11: the grid base fragments refresh, page on to the end of the list and show their empty text. */
@RunWith(RobolectricTestRunner.class)
public class BaseLoaderPtrGridFragmentTest
{
	/** The callers' source: `total` items, ten a page, and the number of pages asked for. */
	static int total, asked;
	/**
	 * Handed to finish with every page; null stands for an answer with no message.
	 */
	static String message;

	/** A caller's task for a page: it hands the page and the message to finish. */
	static AsyncTask<Void, Void, String> ask(int page, BiConsumer<ArrayList<String>, String> finish)
	{
		// Counted when the task is made, so asked tracks requests sent, not pages answered.
		asked++;
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... params)
			{
				// The result is not used; onPostExecute builds the page from the page number
				// alone.
				return "";
			}

			@Override
			protected void onPostExecute(String result)
			{
				ArrayList<String> datas = new ArrayList<>();
				// Page p holds items (p-1)*10 up to min(total, p*10) - 1. With total 25, page 3
				// gives n20 to n24, and page 4 starts at 30, which is not below 25, so it is
				// empty.
				for(int i = (page - 1) * 10; i < Math.min(total, page * 10); i++)
					datas.add("n" + i);
				finish.accept(datas, message);
			}
		};
		task.execute();
		return task;
	}

	/** The caller: a two-column grid of the source's items. */
	public static class NumbersFragment extends BaseLoaderPtrGridFragment<String>
	{
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			PullToRefreshGridView grid = new PullToRefreshGridView(getActivity());
			// The id is required: this class never assigns mPullToRefreshGridView, yet uses it
			// right after super.onViewCreated.
			grid.setId(R.id.pullRefreshGrid);
			// Two columns, so each page of ten fills five rows.
			grid.getRefreshableView().setNumColumns(2);
			return grid;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState)
		{
			super.onViewCreated(view, savedInstanceState);
			mAdapter = new NumbersAdapter();
			mPullToRefreshGridView.getRefreshableView().setAdapter(mAdapter);
			resetToRefresh(R.string.loadingData);
		}

		@Override
		protected String getEmptyText()
		{
			return "暂无数据";
		}

		@Override
		protected void startRefreshTask()
		{
			mRefreshTask = ask(1, this::onGetDatasFinish);
		}

		@Override
		protected void startLoadMoreTask()
		{
			mLoadMoreTask = ask(mPageIndex + 1, this::onGetDatasFinish);
		}

		class NumbersAdapter extends BaseLoaderDataAdapter
		{
			ArrayList<String> items = new ArrayList<>();

			NumbersAdapter()
			{
				super(R.drawable.transparent);
			}

			// a plain list of strings, one cell each
			@Override public void setDatas(ArrayList<String> datas) { items = datas; notifyDataSetChanged(); }
			@Override public void addDatas(ArrayList<String> datas) { items.addAll(datas); notifyDataSetChanged(); }
			@Override public void clearDatas() { items.clear(); notifyDataSetChanged(); }
			@Override protected void onClick(View view) { }
			@Override public int getCount() { return items.size(); }
			@Override public Object getItem(int position) { return items.get(position); }
			@Override public long getItemId(int position) { return position; }

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				TextView cell = convertView == null ? new TextView(getActivity()) : (TextView) convertView;
				// Every cell is a fixed 200 px tall, so a page of ten is 1000 px high across the
				// two columns.
				cell.setHeight(200);
				cell.setText(items.get(position));
				return cell;
			}
		}
	}

	private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restoreHandler()
	{
		Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
	}

	/** Opens the caller's fragment on a source of `items` items and waits for its first page. */
	static <F extends Fragment> F open(Class<F> caller, int items, String msg) throws Exception
	{
		// The statics are reset before the activity exists, so the first refresh makes asked 1.
		total = items;
		message = msg;
		asked = 0;
		// Only FRAGMENT_CLASS is set: no title and no item extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModulesActivity.class)
				.putExtra(ModulesActivity.FRAGMENT_CLASS, caller);
		ModulesActivity activity = Robolectric.buildActivity(ModulesActivity.class, intent).setup().get();
		Shop.waitFor(() -> asked == 1);
		// cast throws if the container holds a fragment of another class.
		return caller.cast(activity.getSupportFragmentManager().findFragmentById(R.id.container));
	}

	/** Scrolls the list from its top to its last row, as a finger does, and waits for a load-more to end. */
	static void scrollToEnd(AbsListView list, int lastRow, int asks, Callable<Boolean> footerShown) throws Exception
	{
		// Going to the top first makes the move to lastRow a fresh scroll that reaches the end of
		// the list.
		list.setSelection(0);
		Shop.waitFor(() -> list.getFirstVisiblePosition() == 0);
		list.setSelection(lastRow);
		Shop.waitFor(() -> list.getLastVisiblePosition() >= lastRow); // a load-more starts in this layout pass
		// asks is the running total since open; the hidden footer shows that the load-more has
		// ended.
		Shop.waitFor(() -> asked == asks && !footerShown.call());
	}

	@Test
	public void refreshesPagesOnToTheEndAndRefreshesAgain() throws Exception
	{
		NumbersFragment fragment = open(NumbersFragment.class, 25, null);
		AbsListView grid = fragment.mPullToRefreshGridView.getRefreshableView();
		// The first page is in: 10 items, the grid is shown and the empty view is hidden.
		Shop.waitFor(() -> grid.getCount() == 10 && grid.isShown() && !fragment.mEmptyView.isShown());

		// Rows 9, 19 and 24 are the last loaded index after one, two and three pages.
		scrollToEnd(grid, 9, 2, fragment::isFooterViewVisible);
		assertEquals(20, grid.getCount());
		scrollToEnd(grid, 19, 3, fragment::isFooterViewVisible);
		assertEquals("n24", grid.getItemAtPosition(24));
		scrollToEnd(grid, 24, 4, fragment::isFooterViewVisible); // an empty page: the end of the list
		scrollToEnd(grid, 24, 4, fragment::isFooterViewVisible); // nothing more is asked for
		assertEquals(25, grid.getCount());

		// the finger pulls the grid down from its top
		grid.setSelection(0);
		Shop.waitFor(() -> grid.getFirstVisiblePosition() == 0);
		// All three events share one timestamp; the finger goes down at y 10 and is lifted at y
		// 400 with x fixed at 100.
		long t = SystemClock.uptimeMillis();
		fragment.mPullToRefreshGridView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		fragment.mPullToRefreshGridView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 200, 0));
		fragment.mPullToRefreshGridView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
		// The fifth request is the refresh, asking for page 1 again, and the grid drops back to 10
		// items.
		Shop.waitFor(() -> asked == 5 && grid.getCount() == 10 && !fragment.mPullToRefreshGridView.isRefreshing());
		scrollToEnd(grid, 9, 6, fragment::isFooterViewVisible); // paging starts again from page 2
		assertEquals(20, grid.getCount());
	}

	@Test
	public void emptySourceShowsTheEmptyTextOrTheTasksMessage() throws Exception
	{
		// With no items, the first page comes back empty and the empty view must show in the
		// grid's place.
		NumbersFragment fragment = open(NumbersFragment.class, 0, null);
		Shop.waitFor(() -> !fragment.mPullToRefreshGridView.isRefreshing());
		assertTrue(fragment.mEmptyView.isShown());
		assertFalse(fragment.mPullToRefreshGridView.getRefreshableView().isShown());
		assertEquals("暂无数据", fragment.mEmptyView.getText().toString());

		// A message with the empty page replaces the fragment's own empty text.
		NumbersFragment failed = open(NumbersFragment.class, 0, "网络错误，请检查网络后重试");
		Shop.waitFor(() -> !failed.mPullToRefreshGridView.isRefreshing());
		assertEquals("网络错误，请检查网络后重试", failed.mEmptyView.getText().toString());
	}
}
