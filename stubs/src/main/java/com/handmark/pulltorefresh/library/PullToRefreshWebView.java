// Stand-in for the pull-to-refresh library (a customised fork), which can't be had here: a
// pull-to-refresh wrapper around a WebView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.webkit.WebView;

public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

	public PullToRefreshWebView(Context context) {
		super(context);
	}

	@Override
	protected WebView createRefreshableView(Context context) {
		return new WebView(context);
	}
}
