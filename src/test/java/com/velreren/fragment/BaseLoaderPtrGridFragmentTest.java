package com.velreren.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.fenrebex.qysale_supplier.Shop;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** L11: the grid base fragments refresh, page on to the end of the list and show their empty text. */
@RunWith(RobolectricTestRunner.class)
public class BaseLoaderPtrGridFragmentTest
{
	/** The caller: a grid of numbered cells, ten a page, from a source of `total` items. */
	public static class NumbersFragment extends BaseLoaderPtrGridFragment<String>
	{
		static int total;
		static String message;
		static int tasks;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			PullToRefreshGridView grid = new PullToRefreshGridView(getActivity());
			grid.setId(R.id.pullRefreshGrid);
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
					datas.add("n" + i);
				onGetDatasFinish(datas, message);
			}
		}

		class NumbersAdapter extends BaseLoaderDataAdapter
		{
			ArrayList<String> items = new ArrayList<>();

			NumbersAdapter()
			{
				super(R.drawable.transparent);
			}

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
				TextView cell = convertView == null ? new TextView(getActivity()) : (TextView) convertView;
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

	private NumbersFragment open(int total, String message) throws Exception
	{
		NumbersFragment.total = total;
		NumbersFragment.message = message;
		NumbersFragment.tasks = 0;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModulesActivity.class)
				.putExtra(ModulesActivity.FRAGMENT_CLASS, NumbersFragment.class);
		ModulesActivity activity = Robolectric.buildActivity(ModulesActivity.class, intent).setup().get();
		NumbersFragment fragment = (NumbersFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
		settle(() -> NumbersFragment.tasks == 1 && !fragment.mPullToRefreshGridView.isRefreshing());
		return fragment;
	}

	/** Lets the tasks, the looper and the layout run until the condition holds. */
	private static void settle(Callable<Boolean> condition) throws Exception
	{
		Shop.waitFor(() -> {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			return condition.call();
		});
	}

	/** Scrolls the grid to its end, as a finger does, and waits for a load-more to end. */
	private static void scrollToEnd(NumbersFragment fragment, int tasks) throws Exception
	{
		AbsListView grid = fragment.mPullToRefreshGridView.getRefreshableView();
		grid.setSelection(0);
		settle(() -> grid.getFirstVisiblePosition() == 0);
		int last = grid.getCount() - 1;
		grid.setSelection(last);
		settle(() -> grid.getLastVisiblePosition() >= last); // a load-more starts in this layout pass
		settle(() -> NumbersFragment.tasks == tasks && !fragment.isFooterViewVisible());
	}

	private static void pullDown(PullToRefreshBase<?> view)
	{
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	@Test
	public void refreshesPagesOnToTheEndAndRefreshesAgain() throws Exception
	{
		NumbersFragment fragment = open(25, null);
		AbsListView grid = fragment.mPullToRefreshGridView.getRefreshableView();
		assertEquals(10, grid.getCount());
		assertTrue(grid.isShown());
		assertFalse(fragment.mEmptyView.isShown());

		scrollToEnd(fragment, 2);
		assertEquals(20, grid.getCount());
		scrollToEnd(fragment, 3);
		assertEquals(25, grid.getCount());
		assertEquals("n24", grid.getItemAtPosition(24));
		scrollToEnd(fragment, 4); // an empty page: the end of the list
		assertEquals(25, grid.getCount());
		scrollToEnd(fragment, 4); // nothing more is asked for
		assertEquals(4, NumbersFragment.tasks);

		grid.setSelection(0);
		settle(() -> grid.getFirstVisiblePosition() == 0);
		pullDown(fragment.mPullToRefreshGridView);
		settle(() -> NumbersFragment.tasks == 5 && !fragment.mPullToRefreshGridView.isRefreshing());
		assertEquals(10, grid.getCount());
		scrollToEnd(fragment, 6); // paging starts again from page 2
		assertEquals(20, grid.getCount());
	}

	@Test
	public void emptySourceShowsTheEmptyTextOrTheTasksMessage() throws Exception
	{
		NumbersFragment fragment = open(0, null);
		assertTrue(fragment.mEmptyView.isShown());
		assertFalse(fragment.mPullToRefreshGridView.getRefreshableView().isShown());
		assertEquals("暂无数据", fragment.mEmptyView.getText().toString());

		fragment = open(0, "网络错误，请检查网络后重试");
		assertEquals("网络错误，请检查网络后重试", fragment.mEmptyView.getText().toString());
	}
}
