/*
 * Runs a BaseLoaderPtrCustomListFragment subclass inside ModulesActivity, using the grid test's
 * open, ask and scrollToEnd, which share that test's static source and request count. RowsFragment
 * builds its own PullToRefreshListView with a TextView as the empty view, sets its adapter and
 * calls resetToRefresh. A refresh asks for page 1 and a load-more for mPageIndex + 1, and both
 * hand their results to onGetDatasFinish. The test pages 15 items to their end, then checks the
 * empty text and a retry on an empty source.
 */
package com.velreren.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenrebex.qysale_supplier.Shop;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velreren.publicLib.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static com.velreren.fragment.BaseLoaderPtrGridFragmentTest.ask;
import static com.velreren.fragment.BaseLoaderPtrGridFragmentTest.open;
import static com.velreren.fragment.BaseLoaderPtrGridFragmentTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** L11: the custom-list base fragments refresh, page on to the end of the list and show their empty text. */
@RunWith(RobolectricTestRunner.class)
public class BaseLoaderPtrCustomListFragmentTest
{
	/** The caller: its own pull-to-refresh list and empty view, the source's items a row each. */
	public static class RowsFragment extends BaseLoaderPtrCustomListFragment<String>
	{
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			// The inherited list and empty-view fields are filled here, so they exist when
			// onViewCreated uses them.
			mPullRefreshListView = new PullToRefreshListView(getActivity());
			mEmptyView = new TextView(getActivity());
			mPullRefreshListView.setEmptyView(mEmptyView);
			return mPullRefreshListView;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState)
		{
			super.onViewCreated(view, savedInstanceState);
			mAdapter = new RowsAdapter();
			mPullRefreshListView.getRefreshableView().setAdapter(mAdapter);
			// Starts the first refresh; open waits for the request this makes.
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
			// onGetDatasFinish takes the page's list and the message, matching what ask hands to
			// finish.
			mRefreshTask = ask(1, this::onGetDatasFinish);
		}

		@Override
		protected void startLoadMoreTask()
		{
			// mPageIndex is the base's page count, so this asks for the page after the last one
			// loaded.
			mLoadMoreTask = ask(mPageIndex + 1, this::onGetDatasFinish);
		}

		class RowsAdapter extends BaseLoaderDataAdapter
		{
			ArrayList<String> items = new ArrayList<>();

			// a plain list of strings, one row each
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
				TextView row = convertView == null ? new TextView(getActivity()) : (TextView) convertView;
				// Every row is a fixed 200 px tall, so ten rows take 2000 px.
				row.setHeight(200);
				row.setText(items.get(position));
				return row;
			}
		}
	}

	private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restoreHandler()
	{
		Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
	}

	@Test
	public void refreshesPagesOnToTheEndAndRetriesAnEmptyList() throws Exception
	{
		// 15 items: page 1 gives n0 to n9, page 2 gives n10 to n14, and page 3 is empty.
		RowsFragment fragment = open(RowsFragment.class, 15, null);
		ListView list = fragment.mPullRefreshListView.getRefreshableView();
		Shop.waitFor(() -> fragment.mAdapter.getCount() == 10 && !fragment.mEmptyView.isShown());
		// Reaching row 9, the last of page 1, makes the second request.
		scrollToEnd(list, 9, 2, fragment::isFooterViewVisible);
		assertEquals("n14", fragment.mAdapter.getItem(14));
		scrollToEnd(list, 14, 3, fragment::isFooterViewVisible); // an empty page: the end of the list
		scrollToEnd(list, 14, 3, fragment::isFooterViewVisible); // nothing more is asked for
		assertEquals(15, fragment.mAdapter.getCount());

		// an empty list shows its text; the caller's retry on it resets it to plain loading text
		RowsFragment empty = open(RowsFragment.class, 0, null);
		Shop.waitFor(() -> empty.mEmptyView.isShown() && "暂无数据".equals(empty.mEmptyView.getText().toString()));
		// The retry listener is the test's own, standing in for the caller's.
		empty.mEmptyView.setOnClickListener(v -> empty.resetToRefresh(R.string.loadingData));
		empty.mEmptyView.performClick();
		assertEquals("正在加载数据…", empty.mEmptyView.getText().toString());
		// After resetToRefresh, the empty view has no click listener left.
		assertFalse(empty.mEmptyView.hasOnClickListeners());
		// A count of 2 means the retry asked for page 1 again, and the empty text returned when
		// that page came back empty.
		Shop.waitFor(() -> BaseLoaderPtrGridFragmentTest.asked == 2 && "暂无数据".equals(empty.mEmptyView.getText().toString()));
	}
}
