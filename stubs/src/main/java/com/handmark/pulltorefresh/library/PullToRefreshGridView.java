// Stand-in for the pull-to-refresh library (a customised fork), which can't be had here: a
// pull-to-refresh wrapper around a GridViewHF.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridViewHF> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridViewHF createRefreshableView(Context context, AttributeSet attrs) {
		return new GridViewHF(context, attrs);
	}
}
