// Stand-in for the pull-to-refresh library's list fragment (a customised fork), which can't be
// had here: a support Fragment whose view, built in code, is a PullToRefreshListView.
package com.handmark.pulltorefresh.extras.listfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class PullToRefreshListFragment extends Fragment {

	private PullToRefreshListView mPullToRefreshListView;
	private TextView mEmptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mPullToRefreshListView = new PullToRefreshListView(getActivity());
		mEmptyView = null;
		return mPullToRefreshListView;
	}

	public PullToRefreshListView getPullToRefreshListView() {
		return mPullToRefreshListView;
	}

	public void setListAdapter(ListAdapter adapter) {
		mPullToRefreshListView.getRefreshableView().setAdapter(adapter);
	}

	/**
	 * Shows text in place of the list while its adapter is empty.
	 */
	public void setEmptyText(CharSequence text) {
		if (mEmptyView == null) {
			mEmptyView = new TextView(getActivity());
			mEmptyView.setGravity(Gravity.CENTER);
			mPullToRefreshListView.setEmptyView(mEmptyView);
		}
		mEmptyView.setText(text);
	}
}
