// Stand-in for the pull-to-refresh library (a customised fork), which can't be had here: a
// pull-to-refresh wrapper around a ListView, with the fork's footer and sticky-header helpers.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	private View mSticky;
	private View mStickyBox;
	private View mStickySpacer;
	private int mStickyBoxPosition;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	public void addFooterView(View footer) {
		getRefreshableView().addFooterView(footer, null, false);
	}

	/**
	 * Adds one list header made of header, a place for sticky and an empty TextView below them,
	 * which is returned. The sticky view floats over the list at its place and stays at the top
	 * once that place scrolls past. scrollListener becomes the external scroll listener.
	 */
	public TextView addHeaderStickyEmptyViews(View header, View sticky, AbsListView.OnScrollListener scrollListener) {
		Context context = getContext();
		mSticky = sticky;
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.addView(header, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mStickySpacer = new View(context) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// As tall as the sticky view that floats over it.
				mSticky.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mSticky.getMeasuredHeight());
			}
		};
		box.addView(mStickySpacer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		sticky.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// The list does not measure its header again by itself: the spacer follows the bar.
				if (bottom - top != mStickySpacer.getHeight()) {
					mStickySpacer.requestLayout();
				}
			}
		});
		TextView empty = new TextView(context);
		empty.setGravity(Gravity.CENTER);
		int pad = (int) (24 * getResources().getDisplayMetrics().density);
		empty.setPadding(pad, pad, pad, pad);
		// In a place of its own, so a move of the text (setY) counts from the top of that place,
		// before or after the first layout; the place grows with the move, so the text shows whole.
		FrameLayout place = new FrameLayout(context) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				setMeasuredDimension(getMeasuredWidth(),
						getMeasuredHeight() + Math.max(0, (int) getChildAt(0).getTranslationY()));
			}
		};
		place.addView(empty, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		box.addView(place, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mStickyBox = box;
		mStickyBoxPosition = getRefreshableView().getHeaderViewsCount();
		getRefreshableView().addHeaderView(box, null, false);
		((ViewGroup) getRefreshableView().getParent()).addView(sticky, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		setOnScrollListener(scrollListener);
		return empty;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mSticky != null) {
			float y = 0;
			if (firstVisibleItem <= mStickyBoxPosition && mStickyBox.getParent() != null) {
				y = Math.max(0, mStickyBox.getTop() + mStickySpacer.getTop());
			}
			mSticky.setTranslationY(y);
		}
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
}
