/*
 * Shows refund orders of type Returned, filtered by a keyword and an optional date range in a
 * sticky header above the pull-to-refresh list. Every control stores its value in fields inherited
 * from GetOrdersFragment and then calls searchClicked. That method validates the start and end
 * dates and, if they are acceptable, calls resetToRefresh. Keyword typing updates state only. The
 * list reloads on the search button, the keyboard search action, a clear button or a picked date.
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

public class _2RefundMoneyMgFragment extends GetOrdersFragment {
	/**
	 * Handles the search button and both date labels. For a date label, the final view parameter
	 * lets the picker callback write back into the same label and the matching field.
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
				// The dialog starts from the current day each time, ignoring any date already
				// picked.
				Calendar c = Calendar.getInstance();

				@SuppressWarnings("deprecation")
				DatePickerDialog dpdialog = new DatePickerDialog(getActivity(), new OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						((TextView)v).setText(year + "-" + (monthOfYear + 1)
								+ "-" + dayOfMonth);
						// monthOfYear counts from 0, so it is shifted by one. Picking month index
						// 11, day 3 stores "-12-3", an unpadded string that lenient numeric
						// parsing with "yyyy-MM-dd" accepts.
						switch (v.getId()) {
						case R.id.tvStartDate:
							mStartDate = year + "-" + (monthOfYear + 1)
									+ "-" + dayOfMonth;
							// Called with false, so an incomplete range neither reloads nor shows
							// a toast while the user is still choosing the second date.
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
	
	public static _2RefundMoneyMgFragment newInstance() {
		return new _2RefundMoneyMgFragment();
	}
	
	/**
	 * Four cases: both dates blank passes, and both dates set passes unless start is later than
	 * end. Start blank with end set fails with startDateIsEmpty, and the reverse fails with
	 * endDateIsEmpty. A pass reloads via resetToRefresh. A failure shows its message only when
	 * isMakeToast is true.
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
				// After a parse failure isOK is still true, so the reload below goes ahead anyway.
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
		//获取全部已退款的退款订单
		mOrderTypeOut = OrderTypeOut.Returned;
		
		LinearLayoutCompat stickyView = (LinearLayoutCompat) getActivity().getLayoutInflater().inflate(R.layout.fr_orderqry_header, null);
		LinearLayout headerView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fr_simple_header, null);
		// The sticky header carries every filter control looked up below. The value returned by
		// the list is kept as mEmptyView.
		mEmptyView = mPullRefreshListView.addHeaderStickyEmptyViews(headerView, stickyView, getPauseOnScrollListener());
		
		//过滤
		final EditText etKeywords = (EditText) stickyView.findViewById(R.id.etKeywords);
		final View ibClearKeywords = stickyView.findViewById(R.id.ibClearKeywords);
		final TextView tvSearch = (TextView)stickyView.findViewById(R.id.tvSearch);
		tvSearch.setOnClickListener(clickListener);
		// Clears the text and the stored keyword, then searches with toasts on, so a bad date
		// range is reported here.
		ibClearKeywords.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				etKeywords.setText("");
				mKeywords = "";
				searchClicked(true);
			}
		});
		
		// Keeps mKeywords in step with the box on every change, and shows the clear button only
		// while the box is non-empty.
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
				// false is returned even for the search action, so the event is not consumed.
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
		// If the end date is still set after this, validation fails without a toast and the
		// current list stays.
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
		// Fires on both picker and clear-button text changes, keeping each clear button's
		// visibility tied to its label's content.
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
