/*
 * Forwards both scroll callbacks unchanged to the wrapped listener, and skips them when that
 * listener is null.
 */
package com.velreren.fragment;

import android.content.Context;
import android.widget.AbsListView;

/**
 * The scroll listener the loader list and grid fragments install; it passes every event on to
 * the view's external listener (which may be null).
 */
public class SampleScrollListener implements AbsListView.OnScrollListener {

	/**
	 * Fixed at construction; a null here turns every callback into a no-op.
	 */
	private final AbsListView.OnScrollListener mListener;

	public SampleScrollListener(Context context, AbsListView.OnScrollListener listener) {
		mListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mListener != null)
			mListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (mListener != null)
			mListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
}
