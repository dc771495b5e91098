/*
 * Base for a fragment that shows paged data in a pull-to-refresh GridView, with the same refresh
 * and load-more flow as the list variant but building its own footer and empty view. onViewCreated
 * finds the grid by id and lays a loading footer over the bottom of the grid's FrameLayout parent.
 * It then either places a subclass-supplied empty view in that frame or creates one and hands it
 * to the grid. Subclasses report task results through onGetDatasFinish, which replaces or appends
 * data and hides both indicators.
 */
package com.velreren.fragment;

import android.annotation.TargetApi;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.velreren.os.AsyncTask;
import com.velreren.publicLib.R;
import com.velreren.utils.Const2;
import com.velreren.widgets.TypefaceTextView;
import com.handmark.pulltorefresh.library.GridViewHF;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

/**
 * Base class of PullToRefresh GridView
 *
 * @param <T> The dataList element
 */
public abstract class BasePtrGridFragment<T> extends Fragment {
    protected static final String TAG = "BasePtrListFragment";
    protected PullToRefreshGridView mPullToRefreshGridView;
    /**
     * Either supplied by a subclass before onViewCreated or created there, so it is non-null once
     * onViewCreated has run.
     */
    protected TypefaceTextView mEmptyView;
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
     * Overlaid at the bottom of the grid's frame rather than added as a grid footer. Its
     * visibility marks a load-more in progress.
     */
    private View mFooterView;

    protected AsyncTask<Void, Void, String> mRefreshTask;
    protected AsyncTask<Void, Void, String> mLoadMoreTask;
    protected boolean mPauseOnScroll = false;
    protected boolean mPauseOnFling = true;

    /**
     * Only switches between GONE and VISIBLE, and does nothing before onViewCreated creates the
     * footer.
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
     * Clears the adapter, shows msg in the empty view and enters the refreshing state, so the next
     * onGetDatasFinish replaces the data.
     */
    protected void resetToRefresh(String msg) {
        cancelTask(mRefreshTask);
        mAdapter.clearDatas();
        if (mEmptyView != null) {
            mEmptyView.setText(msg);
        }
        mPullToRefreshGridView.setRefreshing(false);
    }

    /**
     * Resolves the string resource and delegates to the String version.
     */
    protected void resetToRefresh(int resId) {
        resetToRefresh(getString(resId));
    }

    /**
     * Adapter for PullToRefreshGridView
     */
    protected abstract class BaseDataAdapter extends BaseAdapter {
        /**
         * Item views can share this listener; each click is forwarded to the adapter's onClick.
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
     * The indicator is cleared only if cancel(true) succeeds, and identity with the task fields
     * selects which one.
     */
    protected void cancelTask(AsyncTask<?, ?, ?> task) {
        if (task != null) {
            if (task.cancel(true)) {
                if (task == mRefreshTask) {
                    mPullToRefreshGridView.onRefreshComplete();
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


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout must hold a PullToRefreshGridView with this id, and the grid's parent must be
        // a FrameLayout for the cast below.
        mPullToRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.pullRefreshGrid);

        mFooterView = getActivity().getLayoutInflater().inflate(R.layout.footer_view_loading, null);
        FrameLayout parent = (FrameLayout) mPullToRefreshGridView.getRefreshableView().getParent();
        // Full width and bottom gravity pin the footer along the bottom edge of the frame, on top
        // of the grid.
        parent.addView(mFooterView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // A subclass-supplied empty view with no parent is centered in the frame. Otherwise,
        // whether none was supplied or it already has a parent, a new TypefaceTextView replaces it
        // and the grid shows it when empty.
        if (mEmptyView != null && mEmptyView.getParent() == null) {
            parent.addView(mEmptyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        } else {
            mEmptyView = new TypefaceTextView(getActivity());
            // Right padding of half the display width and bottom padding of a seventh of its
            // height move the text left and up. For example, a 1080x1920 display gives 540 and
            // 274.
            mEmptyView.setPadding(0, 0, Const2.displayWidth / 2, Const2.displayHeight / 7);
            mPullToRefreshGridView.setEmptyView(mEmptyView);
        }
        if (mEmptyView != null) {
            mEmptyView.setGravity(Gravity.CENTER);
            // Shows the loading text until a result or a data change replaces it.
            mEmptyView.setText(R.string.loadingData);
        }
        mPullToRefreshGridView.getRefreshableView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridViewHF>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridViewHF> refreshView) {
                // Stops any page load so its result cannot be appended after the refresh replaces
                // the data.
                cancelTask(mLoadMoreTask);
                String label = getString(R.string.lastUpdate) + DateUtils
                        .formatDateTime(getActivity(), System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                startRefreshTask();
            }
        });

        mPullToRefreshGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!mIsEndOfList) {
                    // A visible footer means a load-more is already running, which keeps repeated
                    // callbacks from starting another.
                    if (!isFooterViewVisible()) {
                        // Ends any refresh first; otherwise isRefreshing could stay true and the
                        // loaded page would replace the data instead of being appended.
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
     * Runs even when detached, and an empty refresh result does not set the end flag. A null list
     * skips the data changes but still ends the refresh and hides the footer. For example, a
     * refresh gives page 1, a load-more with items gives 2 and appends, and an empty one gives 3
     * and ends the list.
     */
    public void onGetDatasFinish(ArrayList<T> datas, String msg) {
        mIsEndOfList = false;
        if (datas != null) {
            if (mPullToRefreshGridView.isRefreshing()) {
                mPageIndex = 1;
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

        // mEmptyView is used without a null check, so this relies on onViewCreated having run. A
        // non-empty task message takes precedence over getEmptyText.
        if (mAdapter.isEmpty()) {
            //Set empty text
            mEmptyView.setText(TextUtils.isEmpty(msg) ? getEmptyText() : msg);
        }

        mPullToRefreshGridView.onRefreshComplete();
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
        // The null check on the observer makes registration happen at most once, on the first
        // resume where both the adapter and the empty view exist.
        if (mAdapter != null && mEmptyView != null && mDataSetObserver == null) {
            mDataSetObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    if (mAdapter.isEmpty()) {
                        mEmptyView.setText(getEmptyText());
                        mEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        // The text goes back to the loading string while hidden, so it reads that
                        // way if shown again.
                        mEmptyView.setText(R.string.loadingData);
                        mEmptyView.setVisibility(View.GONE);
                    }
                }
            };
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
    }

    /**
     * Sets fitsSystemWindows on the root view on ICE_CREAM_SANDWICH and later, and does nothing
     * while no view exists.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setFitsSystemWindows() {
        if (getView() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getView().setFitsSystemWindows(true);
        }
    }
}
