package com.velreren.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenrebex.qysale_supplier.Shop;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velreren.activity.ModulesActivity;
import com.velreren.os.AsyncTask;
import com.velreren.publicLib.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** L11: the custom-list base fragments refresh, page on to the end of the list and show their empty text. */
@RunWith(RobolectricTestRunner.class)
public class BaseLoaderPtrCustomListFragmentTest
{
	/** The caller: its own pull-to-refresh list and empty view, rows ten a page from `total` items. */
	public static class RowsFragment extends BaseLoaderPtrCustomListFragment<String>
	{
		static int total;
		static int tasks;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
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
			mRefreshTask = new PageTask(1);
			mRefreshTask.execute();
		}

		@Override
		protected void startLoadMoreTask()
		{
			mLoadMoreTask = new PageTask(mPageIndex + 1);
			mLoadMoreTask.execute();
		}

		class PageTask extends AsyncTask<Void, Void, String>
		{
			final int page;

			PageTask(int page)
			{
				this.page = page;
				tasks++;
			}

			@Override
			protected String doInBackground(Void... params)
			{
				return "";
			}

			@Override
			protected void onPostExecute(String result)
			{
				ArrayList<String> datas = new ArrayList<>();
				for(int i = (page - 1) * 10; i < Math.min(total, page * 10); i++)
					datas.add("r" + i);
				onGetDatasFinish(datas, null);
			}
		}

		class RowsAdapter extends BaseLoaderDataAdapter
		{
			ArrayList<String> items = new ArrayList<>();

			@Override
			public void setDatas(ArrayList<String> datas)
			{
				items = datas;
				notifyDataSetChanged();
			}

			@Override
			public void addDatas(ArrayList<String> datas)
			{
				items.addAll(datas);
				notifyDataSetChanged();
			}

			@Override
			public void clearDatas()
			{
				items.clear();
				notifyDataSetChanged();
			}

			@Override
			protected void onClick(View view)
			{
			}

			@Override
			public int getCount()
			{
				return items.size();
			}

			@Override
			public Object getItem(int position)
			{
				return items.get(position);
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				TextView row = convertView == null ? new TextView(getActivity()) : (TextView) convertView;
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

	private RowsFragment open(int total) throws Exception
	{
		RowsFragment.total = total;
		RowsFragment.tasks = 0;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModulesActivity.class)
				.putExtra(ModulesActivity.FRAGMENT_CLASS, RowsFragment.class);
		ModulesActivity activity = Robolectric.buildActivity(ModulesActivity.class, intent).setup().get();
		RowsFragment fragment = (RowsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
		settle(() -> RowsFragment.tasks == 1 && !fragment.mPullRefreshListView.isRefreshing());
		return fragment;
	}

	private static void settle(Callable<Boolean> condition) throws Exception
	{
		Shop.waitFor(() -> {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			return condition.call();
		});
	}

	/** Scrolls the list to its end, as a finger does, and waits for a load-more to end. */
	private static void scrollToEnd(RowsFragment fragment, int tasks) throws Exception
	{
		ListView list = fragment.mPullRefreshListView.getRefreshableView();
		list.setSelection(0);
		settle(() -> list.getFirstVisiblePosition() == 0);
		int last = fragment.mAdapter.getCount() - 1; // the last row, above the footer
		list.setSelection(last);
		settle(() -> list.getLastVisiblePosition() >= last); // a load-more starts in this layout pass
		settle(() -> RowsFragment.tasks == tasks && !fragment.isFooterViewVisible());
	}

	@Test
	public void refreshesAndPagesOnToTheEndOfTheList() throws Exception
	{
		RowsFragment fragment = open(15);
		assertEquals(10, fragment.mAdapter.getCount());
		assertFalse(fragment.mEmptyView.isShown());

		scrollToEnd(fragment, 2);
		assertEquals(15, fragment.mAdapter.getCount());
		assertEquals("r14", fragment.mAdapter.getItem(14));
		scrollToEnd(fragment, 3); // an empty page: the end of the list
		scrollToEnd(fragment, 3); // nothing more is asked for
		assertEquals(15, fragment.mAdapter.getCount());
	}

	@Test
	public void emptyListShowsItsTextAndARetryResetsTheEmptyView() throws Exception
	{
		RowsFragment fragment = open(0);
		assertTrue(fragment.mEmptyView.isShown());
		assertEquals("暂无数据", fragment.mEmptyView.getText().toString());

		// the caller offers a retry on its empty view; the retry resets it to plain loading text
		fragment.mEmptyView.setOnClickListener(v -> fragment.resetToRefresh(R.string.loadingData));
		fragment.mEmptyView.performClick();
		assertEquals("正在加载数据…", fragment.mEmptyView.getText().toString());
		assertFalse(fragment.mEmptyView.hasOnClickListeners());
		settle(() -> RowsFragment.tasks == 2 && !fragment.mPullRefreshListView.isRefreshing());
		assertEquals("暂无数据", fragment.mEmptyView.getText().toString());
	}
}
