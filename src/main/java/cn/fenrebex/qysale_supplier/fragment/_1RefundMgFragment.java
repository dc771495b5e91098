/*
 * Lists refund-application orders (order type ApplyReturn) under a sticky header that holds a
 * keyword box and an optional start and end date range. Each filter control writes into the
 * inherited fields mKeywords, mStartDate and mEndDate, then goes through searchClicked, which
 * checks the range before calling resetToRefresh. Typing a keyword alone does not reload the list.
 * A reload comes from the search button, the keyboard search action, a clear button or a date
 * pick. Dates are held as "year-month-day" strings and parsed only during validation.
 */
package cn.fenrebex.qysale_supplier.fragment;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import cn.fenrebex.qysale_supplier.R;
import cn.fenrebex.qysale_supplier.utils.PControler;

import com.velreren.listener.SimpleTextWatcher;
import com.velreren.utils.PControler2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class _1RefundMgFragment extends GetOrdersFragment {
	/**
	 * The search button and both date labels share this listener. The date branch captures the
	 * clicked view as final, so the picker callback knows which label and which field to fill.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.tvSearch:
				searchClicked(true);
				break;
			case R.id.tvStartDate:
			case R.id.tvEndDate:
				// The picker always opens on today's date, not on any date already shown in the
				// label.
				Calendar c = Calendar.getInstance();

				@SuppressWarnings("deprecation")
				DatePickerDialog dpdialog = new DatePickerDialog(getActivity(), new OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						((TextView)v).setText(year + "-" + (monthOfYear + 1)
								+ "-" + dayOfMonth);
						// DatePicker months are zero-based, hence monthOfYear + 1: month 0 with
						// day 7 becomes "-1-7". There is no zero padding, and the "yyyy-MM-dd"
						// parser in searchClicked still reads it.
						switch (v.getId()) {
						case R.id.tvStartDate:
							mStartDate = year + "-" + (monthOfYear + 1)
									+ "-" + dayOfMonth;
							// Silent check: if the other end of the range is still blank, nothing
							// reloads and no toast appears, so the user can pick the second date
							// next.
							searchClicked(false);
							break;
						case R.id.tvEndDate:
							mEndDate = year + "-" + (monthOfYear + 1)
									+ "-" + dayOfMonth;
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

	@Override
	protected String getEmptyText() {
		return getString(R.string.noRelativeDatas_ptrRetry);
	}
	
	public static _1RefundMgFragment newInstance() {
		return new _1RefundMgFragment();
	}
	
	/**
	 * A range passes when both dates are blank or when start is not after end, so equal dates
	 * pass. If one side is blank, the check fails with the message for the missing side.
	 * isMakeToast decides whether a failure is shown. msgId stays 0 only while isOK is true, so
	 * the toast never gets 0.
	 */
	private void searchClicked(boolean isMakeToast) {
		boolean isOK = true;
		int msgId = 0;
		if (PControler2.isNotEmpty(mStartDate)
				&& PControler2.isNotEmpty(mEndDate)) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date startDate = df.parse(mStartDate);
				Date endDate = df.parse(mEndDate);
				if (startDate.getTime() > endDate.getTime()) {
					isOK = false;
					msgId = R.string.endDateCanNotSmaller;
				}
			} catch (ParseException e) {
				// A string that fails to parse leaves isOK true, so the list still reloads,
				// without any range check.
				e.printStackTrace();
			}
		}else if (PControler2.isEmpty(mStartDate)
				&& PControler2.isNotEmpty(mEndDate)) {
			isOK = false;
			msgId = R.string.startDateIsEmpty;
		}else if (PControler2.isNotEmpty(mStartDate)
				&& PControler2.isEmpty(mEndDate)) {
			isOK = false;
			msgId = R.string.endDateIsEmpty;
		}
		if(isOK){
			resetToRefresh(R.string.loadingData);
		}else {
			if(isMakeToast){
				PControler2.makeToast(getActivity(), msgId, Toast.LENGTH_LONG);
			}
		}
	}
	
	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mOrderTypeOut = OrderTypeOut.ApplyReturn;
		
		LinearLayoutCompat stickyView = (LinearLayoutCompat) getActivity().getLayoutInflater().inflate(R.layout.fr_orderqry_header, null);
		LinearLayout headerView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fr_simple_header, null);
		// Both headers are inflated with no parent and handed to the list, and its return value
		// becomes mEmptyView.
		mEmptyView = mPullRefreshListView.addHeaderStickyEmptyViews(headerView, stickyView, getPauseOnScrollListener());
		
		//过滤
		final EditText etKeywords = (EditText) stickyView.findViewById(R.id.etKeywords);
		final View ibClearKeywords = stickyView.findViewById(R.id.ibClearKeywords);
		final TextView tvSearch = (TextView)stickyView.findViewById(R.id.tvSearch);
		tvSearch.setOnClickListener(clickListener);
		ibClearKeywords.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				etKeywords.setText("");
				mKeywords = "";
				searchClicked(true);
			}
		});
		
		// Only stores the keyword and toggles the clear button. The new text takes effect at the
		// next search.
		etKeywords.addTextChangedListener(new SimpleTextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mKeywords = s.toString();
				if(s.length() > 0){
					ibClearKeywords.setVisibility(View.VISIBLE);
				}else{
					ibClearKeywords.setVisibility(View.GONE);
				}
			}
		});
		etKeywords.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					searchClicked(true);
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs after the search.
				return false;
			}
		});
		
		//日期
		final TextView tvStartDate = (TextView) stickyView.findViewById(R.id.tvStartDate);
		final TextView tvEndDate = (TextView) stickyView.findViewById(R.id.tvEndDate);
		final View ibClearStartDate = stickyView.findViewById(R.id.ibClearStartDate);
		final View ibClearEndDate = stickyView.findViewById(R.id.ibClearEndDate);
		tvStartDate.setOnClickListener(clickListener);
		tvEndDate.setOnClickListener(clickListener);
		// Clearing one date while the other is still set fails validation silently. The list stays
		// as it was until both dates are cleared or both are set.
		ibClearStartDate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tvStartDate.setText("");
				mStartDate = "";
				searchClicked(false);
			}
		});
		ibClearEndDate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tvEndDate.setText("");
				mEndDate = "";
				searchClicked(false);
			}
		});
		// These watchers fire on every setText, from the picker or from a clear button, so each
		// clear button is visible exactly when its label has text.
		tvStartDate.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s.length() > 0){
					ibClearStartDate.setVisibility(View.VISIBLE);
				}else{
					ibClearStartDate.setVisibility(View.GONE);
				}
			}
		});
		tvEndDate.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s.length() > 0){
					ibClearEndDate.setVisibility(View.VISIBLE);
				}else{
					ibClearEndDate.setVisibility(View.GONE);
				}
			}
		});
		
		mAdapter = new OrdersAdapter();
		setListAdapter(mAdapter);
		
		mPullRefreshListView.setRefreshing(false);
		PControler.setOldNum(getActivity(), R.id.order_qry);
	}
}
