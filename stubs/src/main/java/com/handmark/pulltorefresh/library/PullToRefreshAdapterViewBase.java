// Stand-in for the pull-to-refresh library (a customised fork), which can't be had here: the list
// and grid part. It is the inner view's scroll listener: it reports the last item coming into
// view, and passes every scroll event on to the external listener set with setOnScrollListener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T>
		implements AbsListView.OnScrollListener {

	private AbsListView.OnScrollListener mExternalListener;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private boolean mLastItemVisible;
	private int mFirstVisibleItem;

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
		getRefreshableView().setOnScrollListener(this);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mExternalListener = listener;
	}

	public AbsListView.OnScrollListener getExternalListener() {
		return mExternalListener;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	/**
	 * Puts the view over the list, filling it, and shows it instead of the list while the adapter
	 * is empty.
	 */
	public void setEmptyView(View emptyView) {
		((ViewGroup) getRefreshableView().getParent()).addView(emptyView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getRefreshableView().setEmptyView(emptyView);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
		// Only a move of the list counts: a layout after new or cleared data does not.
		if (lastItemVisible && !mLastItemVisible && firstVisibleItem != mFirstVisibleItem) {
			callLastItemVisible();
		}
		mLastItemVisible = lastItemVisible;
		mFirstVisibleItem = firstVisibleItem;
		if (mExternalListener != null) {
			mExternalListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible) {
			callLastItemVisible();
		}
		if (mExternalListener != null) {
			mExternalListener.onScrollStateChanged(view, scrollState);
		}
	}

	private void callLastItemVisible() {
		// No load-more while a refresh runs: the refresh brings the first page anyway.
		if (mOnLastItemVisibleListener != null && !isRefreshing()) {
			mOnLastItemVisibleListener.onLastItemVisible();
		}
	}
}
