/*
 * Lists orders waiting for delivery, filtered by keyword and an optional date range. onViewCreated
 * adds a sticky search and date header to the list from GetOrdersFragment, keeps mKeywords,
 * mStartDate and mEndDate in step with the inputs, and installs OrdersAdapter. Every filter change
 * goes through searchClicked, which checks the dates and only then reloads through resetToRefresh.
 * Button and keyboard searches toast a bad range, while date edits fail silently.
 */
package cn.fenrebex.qysale_supplier.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenrebex.qysale_supplier.R;
import cn.fenrebex.qysale_supplier.utils.PControler;

import com.velreren.listener.SimpleTextWatcher;
import com.velreren.utils.Const2;
import com.velreren.utils.PControler2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class _0SendGsFragment extends GetOrdersFragment {



    @Override
    protected String getEmptyText() {
        // Moves the empty view down by a sixth of the display height, for example 320 pixels on a
        // 1920-pixel display.
        mEmptyView.setY(Const2.displayHeight / 6);
        return getString(R.string.noRelativeDatas_ptrRetry);
    }

    /**
     * Shared by the search button and both date fields. Search validates with a toast, and a
     * picked date is stored before the search is rerun silently. The picker always opens on
     * today's date, whatever the field shows.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.tvSearch:
                    searchClicked(true);
                    break;
                case R.id.tvStartDate:
                case R.id.tvEndDate:
                    Calendar c = Calendar.getInstance();
                    DatePickerDialog dpdialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(final DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            ((TextView)v).setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
                            // v is the clicked field captured from the outer onClick, so its id
                            // picks which bound to update.
                            switch (v.getId()) {
                                case R.id.tvStartDate:
                                    mStartDate = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
                                    searchClicked(false);
                                    break;
                                case R.id.tvEndDate:
                                    mEndDate = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
                                    searchClicked(false);
                                    break;

                                default:
                                    break;
                            }
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    dpdialog.show();
                    break;
                default:
                    break;
            }
        }
    };

    public static _0SendGsFragment newInstance() {
        return new _0SendGsFragment();
    }

    /**
     * With both dates set, the start must not be after the end, and equal dates pass. With exactly
     * one set, the search is rejected with a message naming the missing one, and with neither set
     * it is valid. A parse failure leaves isOK true and reloads. isMakeToast only hides the toast;
     * an invalid range still blocks the reload.
     */
    private void searchClicked(boolean isMakeToast) {
        boolean isOK = true;
        int msgId = 0;
        if(PControler2.isNotEmpty(mStartDate) && PControler2.isNotEmpty(mEndDate)){
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date startDate = df.parse(mStartDate);
                Date endDate = df.parse(mEndDate);
                if(startDate.getTime() > endDate.getTime()){
                    isOK = false;
                    msgId = R.string.endDateCanNotSmaller;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else if(PControler2.isEmpty(mStartDate) && PControler2.isNotEmpty(mEndDate)){
            isOK = false;
            msgId = R.string.startDateIsEmpty;
        }else if(PControler2.isNotEmpty(mStartDate) && PControler2.isEmpty(mEndDate)){
            isOK = false;
            msgId = R.string.endDateIsEmpty;
        }
        if(isOK){
            resetToRefresh(R.string.loadingData);
        }else{
            if(isMakeToast)
                PControler2.makeToast(getActivity(),msgId,Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fixes the order type to waiting-for-delivery before the adapter is installed and the
        // list is refreshed below.
        mOrderTypeOut = OrderTypeOut.WaitDelivery;

        final View ibClearKeywords, ibClearStartDate, ibClearEndDate;
        final TextView tvStartDate, tvEndDate;
        LinearLayoutCompat stickyView = (LinearLayoutCompat) getActivity().getLayoutInflater().inflate(R.layout.fr_orderqry_header, null);
        LinearLayout headerView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fr_simple_header, null);
        // The returned view becomes mEmptyView, which getEmptyText positions.
        mEmptyView = mPullRefreshListView.addHeaderStickyEmptyViews(headerView, stickyView, getPauseOnScrollListener());
        //搜索栏
        final EditText etKeywords = (EditText) stickyView.findViewById(R.id.etKeywords);
        ibClearKeywords = stickyView.findViewById(R.id.ibClearKeywords);
        TextView tvSearch = (TextView) stickyView.findViewById(R.id.tvSearch);
        tvSearch.setOnClickListener(clickListener);
        // Clearing keywords searches with a toast, so a bad date range is still reported.
        ibClearKeywords.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                etKeywords.setText("");
                mKeywords = "";
                searchClicked(true);
            }
        });
        etKeywords.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // mKeywords follows every keystroke, but nothing reloads until the search button
                // or the keyboard search action.
                mKeywords = s.toString();
                if(s.length() > 0){
                    ibClearKeywords.setVisibility(View.VISIBLE);
                }else{
                    ibClearKeywords.setVisibility(View.GONE);
                }
            }
        });
        etKeywords.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchClicked(true);
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
        //日期栏
        tvStartDate = (TextView) stickyView.findViewById(R.id.tvStartDate);
        tvEndDate = (TextView) stickyView.findViewById(R.id.tvEndDate);
        ibClearStartDate = stickyView.findViewById(R.id.ibClearStartDate);
        ibClearEndDate = stickyView.findViewById(R.id.ibClearEndDate);

        tvStartDate.setOnClickListener(clickListener);
        tvEndDate.setOnClickListener(clickListener);

        // Clearing one date reruns silently; with only the other date left the check fails, and no
        // reload happens until both dates are set or both are cleared.
        ibClearStartDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tvStartDate.setText("");
                mStartDate = "";
                searchClicked(false);
            }
        });
        ibClearEndDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tvEndDate.setText("");
                mEndDate = "";
                searchClicked(false);
            }
        });

        // Both the picker and the clear button change this text, so the watcher keeps the clear
        // button visible exactly while a date is shown.
        tvStartDate.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 0){
                    ibClearStartDate.setVisibility(View.VISIBLE);
                }else{
                    ibClearStartDate.setVisibility(View.GONE);
                }
            }
        });
        tvEndDate.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 0){
                    ibClearEndDate.setVisibility(View.VISIBLE);
                }else{
                    ibClearEndDate.setVisibility(View.GONE);
                }
            }
        });



        //adapter
        mAdapter = new OrdersAdapter();
        setListAdapter(mAdapter);
        mPullRefreshListView.setRefreshing(false);
        PControler.setOldNum(getActivity(), R.id.order_qry);
    }

}
