/*
 * Builds its whole view in code. onCreateView creates the pull-to-refresh wrapper and configures
 * the inner WebView. It ties the two together so that a pull reloads the page and every finished
 * load ends the refresh animation.
 */
package com.velreren.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

/**
 * A fragment showing a pull-to-refresh WebView: JavaScript on, links open in the same view, and
 * pulling reloads the page. Subclasses load their url themselves.
 */
public class BaseWebViewFragment extends BaseFragment {

	private PullToRefreshWebView mPullToRefreshWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mPullToRefreshWebView = new PullToRefreshWebView(getActivity());
		WebView webView = mPullToRefreshWebView.getRefreshableView();
		webView.getSettings().setJavaScriptEnabled(true);
		// Having a WebViewClient keeps followed links in this view.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// This runs after every page load, not only after pulled reloads.
				mPullToRefreshWebView.onRefreshComplete();
			}
		});
		mPullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override
			public void onRefresh(PullToRefreshBase<WebView> refreshView) {
				// getWebView reads the field when called, so this reloads whatever page is
				// current.
				getWebView().reload();
			}
		});
		return mPullToRefreshWebView;
	}

	public PullToRefreshWebView getPullToRefreshWebView() {
		return mPullToRefreshWebView;
	}

	public WebView getWebView() {
		// Null before onCreateView has run.
		return mPullToRefreshWebView == null ? null : mPullToRefreshWebView.getRefreshableView();
	}
}
