// Stand-in for the pull-to-refresh library (a customised fork), which can't be had here: a
// pull-to-refresh wrapper around a GridViewHF.
package com.handmark.pulltorefresh.library;

import android.content.Context;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridViewHF> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	@Override
	protected GridViewHF createRefreshableView(Context context) {
		return new GridViewHF(context);
	}
}
