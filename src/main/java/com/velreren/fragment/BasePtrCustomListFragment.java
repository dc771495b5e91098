/*
 * Base for a fragment that shows paged data in a pull-to-refresh ListView, leaving the adapter,
 * empty text and the two loading tasks to subclasses. Pulling down cancels any load-more task and
 * calls startRefreshTask. Reaching the last item, unless the list has ended, cancels any refresh,
 * shows a loading footer and calls startLoadMoreTask. Subclasses report results through
 * onGetDatasFinish, which uses isRefreshing to choose between replacing and appending, updates the
 * page index and end flag, and hides both loading indicators. A data-set observer registered in
 * onResume keeps the empty view's text and visibility in step with the adapter.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Base class of PullToRefresh ListView
 *
 * @param <T> The dataList element
 */
public abstract class BasePtrCustomListFragment<T> extends BaseFragment {
    protected static final String TAG = "BasePtrListFragment";
    protected PullToRefreshListView mPullRefreshListView;
    /**
     * Optional, since every use checks it for null. When set, it shows the empty text or a task
     * message, and it is hidden while the adapter has items.
     */
    protected TextView mEmptyView;
    /**
     * Index of current page
     */
    protected int mPageIndex;
    /**
     * Tell if is end of dataList
     */
    protected boolean mIsEndOfList;
    protected BaseDataAdapter mAdapter;
    /**
     * Loading row inflated in onViewCreated. Its visibility also serves as the sign that a
     * load-more is in progress.
     */
    private View mFooterView;

    /**
     * Subclasses keep their running tasks here. cancelTask compares a task with these fields by
     * identity to decide which indicator to clear.
     */
    protected AsyncTask<Void, Void, String> mRefreshTask;
    protected AsyncTask<Void, Void, String> mLoadMoreTask;
    protected boolean mPauseOnScroll = false;
    protected boolean mPauseOnFling = true;

    /**
     * Only switches between GONE and VISIBLE. A footer that is INVISIBLE is left as it is, and
     * nothing happens before the footer exists.
     */
    protected void setFooterViewVisibility(boolean visibility) {
        if (mFooterView != null) {
            if (visibility) {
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
     * Clears the adapter, shows the given string resource in the empty view and removes its click
     * listener and compound drawables, so that nothing a subclass attached earlier stays active.
     */
    protected void resetToRefresh(int resId) {
        cancelTask(mRefreshTask);
        mAdapter.clearDatas();
        if (mEmptyView != null) {
            mEmptyView.setText(resId);
            mEmptyView.setOnClickListener(null);
            mEmptyView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // Puts the view into the refreshing state, so the next onGetDatasFinish treats its result
        // as a replacement rather than an append.
        mPullRefreshListView.setRefreshing(false);
    }

    /**
     * Adapter for PullToRefreshListView
     */
    protected abstract class BaseDataAdapter extends BaseAdapter {
        /**
         * Shared listener that item views can use; it forwards every click to the adapter's
         * onClick.
         */
        protected View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseDataAdapter.this.onClick(v);
            }
        };

        public abstract void setDatas(ArrayList<T> datas);

        public void setSelectAll() {
        }

        public void setCancelAll() {
        }

        public void removeSelectedDatas() {
        }

        /**
         * Returns null unless a subclass overrides it.
         */
        public ArrayList<T> getDatas() {
            return null;
        }

        public abstract void addDatas(ArrayList<T> datas);

        public abstract void clearDatas();

        /**
         * Handle the click action forwarded by {@link #clickListener}
         */
        protected abstract void onClick(View view);

    }

    protected abstract String getEmptyText();

    protected boolean isFooterViewVisible() {
        return mFooterView != null && mFooterView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTask(mRefreshTask);
        cancelTask(mLoadMoreTask);
        mDataSetObserver = null;
    }

    /**
     * cancel(true) may interrupt a running task. The matching indicator is cleared only when
     * cancellation succeeds, so a finished or already cancelled task leaves the UI untouched.
     */
    protected void cancelTask(AsyncTask<?, ?, ?> task) {
        if (task != null) {
            if (task.cancel(true)) {
                if (task == mRefreshTask) {
                    mPullRefreshListView.onRefreshComplete();
                } else if (task == mLoadMoreTask) {
                    if (mFooterView != null && mFooterView.getVisibility() == View.VISIBLE) {
                        mFooterView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    protected abstract void startLoadMoreTask();

    protected abstract void startRefreshTask();

    protected void removeFooterView() {
        if (mFooterView != null && mPullRefreshListView != null) {
            mPullRefreshListView.getRefreshableView().removeFooterView(mFooterView);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mPullRefreshListView must already be assigned by the subclass when this runs, since it
        // is used without a null check.
        mPullRefreshListView.getRefreshableView().setSelector(R.drawable.transparent_color);
        // Inflated without a parent so the list can take it as a footer.
        mFooterView = getActivity().getLayoutInflater().inflate(R.layout.footer_view_loading, null);
        mPullRefreshListView.addFooterView(mFooterView);
        mPullRefreshListView.getRefreshableView().setDividerHeight(0);
        mPullRefreshListView.getRefreshableView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stops an ongoing page load so its result cannot be appended to data the refresh
                // is about to replace.
                cancelTask(mLoadMoreTask);
                String label = getString(R.string.lastUpdate) + DateUtils
                        .formatDateTime(getActivity(), System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                startRefreshTask();
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!mIsEndOfList) {
                    // While the footer is visible a load-more counts as in progress, so repeated
                    // last-item callbacks do not start a second one.
                    if (!isFooterViewVisible()) {
                        // Without this, isRefreshing could still be true when the page arrives,
                        // and onGetDatasFinish would replace the list instead of appending.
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
     * Ignored once the fragment is detached. A null list skips every data change but still ends
     * the refresh and hides the footer. For example, after a refresh mPageIndex is 1. Two
     * non-empty load-more results raise it to 3, and an empty third one raises it to 4, sets
     * mIsEndOfList and leaves the adapter unchanged.
     */
    public void onGetDatasFinish(ArrayList<T> datas, String msg) {
        if (getActivity() == null) {
            return;
        }
        mIsEndOfList = false;
        if (datas != null) {
            // The pull-to-refresh state is what tells a refresh result from a load-more result.
            if (mPullRefreshListView.isRefreshing()) {
                mPageIndex = 1;
                if (datas.isEmpty()) {
                    mIsEndOfList = true;
                }
                mAdapter.setDatas(datas);
            } else {
                mPageIndex++;
                if (datas.isEmpty()) {
                    mIsEndOfList = true;
                } else {
                    mAdapter.addDatas(datas);
                }
            }
        }

        // A non-empty message from the task takes precedence over the subclass's empty text.
        if (mAdapter.isEmpty() && mEmptyView != null) {
            //Set empty text
            mEmptyView.setText(TextUtils.isEmpty(msg) ? getEmptyText() : msg);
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
        // Every subclass gets the same main menu. Only the home item is handled here, by sending a
        // back press to the activity.
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                result = true;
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
        setFitsSystemWindows();
    }

    private DataSetObserver mDataSetObserver;

    @Override
    public void onResume() {
        super.onResume();
        // Registers at most once, and only after all three checks pass, so an adapter or empty
        // view assigned after the first onResume is picked up on a later resume.
        if (mAdapter != null && mEmptyView != null && mDataSetObserver == null) {
            mDataSetObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    if (mAdapter.isEmpty()) {

                        mEmptyView.setText(getEmptyText());
                        mEmptyView.setVisibility(View.VISIBLE);
                    } else {

                        // The text is reset to the loading string while hidden, so it reads that
                        // way if the view is shown again.
                        mEmptyView.setText(R.string.loadingData);
                        mEmptyView.setVisibility(View.GONE);
                    }
                }
            };
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
    }

    /**
     * Makes the root view fit system windows on ICE_CREAM_SANDWICH and later. Called from onStart,
     * and skipped while no view exists.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setFitsSystemWindows() {
        if (getView() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getView().setFitsSystemWindows(true);
        }
    }
}
