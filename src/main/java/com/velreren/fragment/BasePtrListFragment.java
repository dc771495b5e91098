/*
 * A paged list fragment with pull-to-refresh. Pulling down cancels any load-more, stamps a "last
 * updated" label and calls the subclass's startRefreshTask. Reaching the last item shows a loading
 * footer and calls startLoadMoreTask, unless the end of the list has been reached. Subclass tasks
 * report back through onGetDatasFinish, which uses isRefreshing to choose between replacing and
 * appending data, then closes the header and hides the footer. The footer's visibility also serves
 * as the "load-more in flight" flag. An optional mEmptyView is kept in step with the adapter by an
 * observer registered in onResume.
 */
package com.velreren.fragment;

import android.annotation.TargetApi;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velreren.os.AsyncTask;
import com.velreren.publicLib.R;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public abstract class BasePtrListFragment<T> extends PullToRefreshListFragment {

    protected static final String TAG = "BasePtrListFragment";
    /**
     * Set by onGetDatasFinish when a page arrives empty, and cleared on every result; while set,
     * last-item events only hide the footer.
     */
    protected boolean mIsEndOfList;

	protected BaseDataAdapter mAdapter;
    protected PullToRefreshListView mPullRefreshListView;

	private View mFooterView;
	/**
	 * Subclasses assign these; cancelTask compares against them by identity to decide which UI to
	 * reset.
	 */
	protected AsyncTask<Void, Void, String> mLoadMoreTask;
	protected AsyncTask<Void, Void, String> mRefreshTask;
    /**
     * Reset to 1 on a refresh result and incremented on each load-more result, even an empty one:
     * a refresh then two load-mores gives 3.
     */
    protected int mPageIndex;
    protected TextView mEmptyView;
    private DataSetObserver mDataSetObserver;
    protected boolean mPauseOnScroll = false;
    protected boolean mPauseOnFling = true;

    protected abstract void startRefreshTask();
    protected abstract void startLoadMoreTask();
    protected abstract String getEmptyText();

    /**
     * Only switches between GONE and VISIBLE, so a footer left INVISIBLE is not changed.
     */
    protected void setFooterViewVisibility(boolean isVisible) {
        if (mFooterView != null) {
            if (isVisible) {
                if (mFooterView.getVisibility() == View.GONE) {
                    mFooterView.setVisibility(View.VISIBLE);
                }
            } else {
                if (mFooterView.getVisibility() == View.VISIBLE) {
                    mFooterView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * setRefreshing(false) enters the refreshing state without scrolling the header, so
     * isRefreshing holds and the next result replaces the cleared data instead of appending.
     */
    protected void resetToRefresh(int loadingMsgId) {
        cancelTask(mRefreshTask);
        mAdapter.clearDatas();
        if (mEmptyView == null) {
            setEmptyText(getString(loadingMsgId));
        } else {
            mEmptyView.setText(loadingMsgId);
            mEmptyView.setOnClickListener(null);
            mEmptyView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        mPullRefreshListView.setRefreshing(false);

    }

    protected boolean isFooterViewVisible() {
        return mFooterView != null && mFooterView.getVisibility() == View.VISIBLE;
    }
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps task results from landing after destruction; onGetDatasFinish also
		// returns early once detached.
		cancelTask(mRefreshTask);
		cancelTask(mLoadMoreTask);

        mDataSetObserver = null;
	}

	protected void cancelTask(AsyncTask<?, ?, ?> task) {
		// The UI is reset only when cancel succeeds: a stopped refresh closes the header, and a
		// stopped load-more hides the footer, which clears the in-flight flag.
		if (task != null && task.cancel(true)) {
			if (task == mRefreshTask) {
				getPullToRefreshListView().onRefreshComplete();
			} else if (task == mLoadMoreTask) {
				if (mFooterView != null
						&& mFooterView.getVisibility() == View.VISIBLE) {
					mFooterView.setVisibility(View.GONE);
				}
			}
		}
	}

	protected void removeFooterView() {
		if (mFooterView != null && mPullRefreshListView != null) {
			mPullRefreshListView.getRefreshableView().removeFooterView(
					mFooterView);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mPullRefreshListView = getPullToRefreshListView();
        mPullRefreshListView.getRefreshableView().setSelector(R.drawable.transparent_color);

		// The footer is inflated with no parent because the list takes ownership of it when it is
		// added.
		mFooterView = getActivity().getLayoutInflater().inflate(
				R.layout.footer_view_loading, null);
		mPullRefreshListView.addFooterView(mFooterView);
        mPullRefreshListView.getRefreshableView().setDividerHeight(0);
        mPullRefreshListView.getRefreshableView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Without this, a late load-more result arriving while isRefreshing is true would
				// be taken as the new first page.
				cancelTask(mLoadMoreTask);

				String label = getString(R.string.lastUpdate)
						+ DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				startRefreshTask();
			}
		});
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
                        if (!mIsEndOfList) {
                            // A visible footer means a load-more is already running, so repeated
                            // last-item events start nothing. The refresh is cancelled first so
                            // its header closes before paging.
                            if (!isFooterViewVisible()) {
                                cancelTask(mRefreshTask);
                                setFooterViewVisibility(true);
                                startLoadMoreTask();
                            }
                        } else {
                            setFooterViewVisibility(false);
                        }
					}
				});
	}

    /**
     * A null dataList leaves the data and page index unchanged, but the empty text can still show
     * msg. A refresh returning an empty list sets the page to 1, marks the end and empties the
     * adapter.
     */
    public void onGetDatasFinish(ArrayList<T> dataList, String msg) {
        if (getActivity() == null) {
            return;
        }
        mIsEndOfList = false;
        if (dataList != null) {
            // This must be read before onRefreshComplete below, which ends the refreshing state.
            if (mPullRefreshListView.isRefreshing()) {
                mPageIndex = 1;
                if (dataList.isEmpty()) {
                    mIsEndOfList = true;
                }
                mAdapter.setDatas(dataList);
            } else {
                mPageIndex++;
                if (dataList.isEmpty()) {
                    mIsEndOfList = true;
                } else {
                    mAdapter.addDatas(dataList);
                }
            }
        }
        if (mAdapter.isEmpty()) {
            if (mEmptyView == null) {
                // A non-empty msg, for example an error text, takes precedence over the subclass's
                // default empty text.
                setEmptyText(TextUtils.isEmpty(msg) ? getEmptyText() : msg);
            } else {
                mEmptyView.setText(TextUtils.isEmpty(msg) ? getEmptyText() : msg);
            }
        }
        mPullRefreshListView.onRefreshComplete();
        setFooterViewVisibility(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs here because getView is available by onStart.
        setFitsSystemWindows();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check keeps repeated resumes from registering a second observer on the same
        // adapter.
        if (mAdapter != null && mEmptyView != null) {
            if (mDataSetObserver == null) {
                mDataSetObserver = new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        if (mAdapter.isEmpty()) {
                            mEmptyView.setText(getEmptyText());
                            mEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            // The text is reset to the loading message while the view is hidden.
                            mEmptyView.setText(R.string.loadingData);
                            mEmptyView.setVisibility(View.GONE);
                        }
                    }
                };
                mAdapter.registerDataSetObserver(mDataSetObserver);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setFitsSystemWindows() {
        // setFitsSystemWindows is called only on Ice Cream Sandwich or later, matching the
        // TargetApi annotation.
        if (getView() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getView().setFitsSystemWindows(true);
        }
    }

	/**
	 * Inner, so it shares the fragment's T. onGetDatasFinish and resetToRefresh drive it through
	 * setDatas, addDatas and clearDatas. The selection hooks do nothing, and getDatas returns null
	 * unless overridden.
	 */
	public abstract class BaseDataAdapter extends BaseAdapter {

        /**
         * A single listener instance that item views can share; it forwards every click to the
         * subclass's onClick.
         */
        protected View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseDataAdapter.this.onClick(v);
            }
        };

        protected BaseDataAdapter() {}

        public void setCancelAll() {}
		public void setSelectAll() {

        }
		public ArrayList<T> getDatas() {
            return null;
        }
		public void removeSelectedDatas() {

        }
		public abstract void addDatas(ArrayList<T> datas);
		public abstract void setDatas(ArrayList<T> datas);
		public abstract void clearDatas();
        protected abstract void onClick(View btn);
	}
}
