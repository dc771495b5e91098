/*
 * Order-query screen built on GetOrdersFragment. A header holds a keyword box and start and end
 * date labels, and a horizontally scrolling radio strip lists order statuses. All of these write
 * into the inherited filter fields mKeywords, mStartDate, mEndDate and mOrderTypeOut.
 * searchClicked checks the date pair and calls resetToRefresh only when the pair is acceptable.
 * The search button, the keyboard search action and clearing the keywords show a toast on
 * rejection, while picking or clearing a date fails silently. Switching status empties all three
 * text filters and reloads directly.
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
import android.widget.HorizontalScrollView;
import android.widget.RadioGroup;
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

public class _3OrderQryFragment extends GetOrdersFragment {

	public static _3OrderQryFragment newInstance() {
		return new _3OrderQryFragment();
	}

	/**
	 * Shared by the search button and both date labels. A date label opens a DatePickerDialog set
	 * to today, and the chosen date is written back to whichever label was tapped.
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
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							((TextView) v).setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
							// The month index from the picker is zero-based, hence the +1. The
							// text is unpadded, e.g. month index 2 and day 5 give "-3-5", and the
							// "yyyy-MM-dd" parser in searchClicked still reads that form.
							switch (v.getId()) {
								case R.id.tvStartDate:
									mStartDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
									// A silent check: the list reloads once both dates form a
									// valid range, with no toast while the user is still filling
									// in the other end.
									searchClicked(false);
									break;
								case R.id.tvEndDate:
									mEndDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
									searchClicked(false);
									break;
							}
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
					dpdialog.show();
					break;
			}
		}
	};

	/**
	 * Both dates set: parse and reject only when start is later than end. Exactly one set: reject
	 * with the matching "empty" message. Neither set: accept. A rejection with isMakeToast false
	 * does nothing at all, so the stored filters stay as they are and the list is not reloaded.
	 */
	private void searchClicked(boolean isMakeToast) {
		boolean isOK = true;
		int msgId = 0;
		if (PControler2.isNotEmpty(mStartDate) && PControler2.isNotEmpty(mEndDate)) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
			try {
				Date startDate = df.parse(mStartDate);
				Date endDate = df.parse(mEndDate);
				// Only a strictly later start is rejected, so equal start and end dates pass.
				if (startDate.getTime() > endDate.getTime()) {
					isOK = false;
					msgId = R.string.endDateCanNotSmaller;
				}

			} catch (ParseException e) {
				// A parse failure leaves isOK true, so the reload still goes ahead.
				e.printStackTrace();
			}

		} else if (PControler2.isEmpty(mStartDate) && PControler2.isNotEmpty(mEndDate)) {
			isOK = false;
			msgId = R.string.startDateIsEmpty;
		} else if (PControler2.isNotEmpty(mStartDate) && PControler2.isEmpty(mEndDate)) {
			isOK = false;
			msgId = R.string.endDateIsEmpty;
		}
		if (isOK) {
			resetToRefresh(R.string.loadingData);

		} else if (isMakeToast) {
			PControler2.makeToast(getActivity(), msgId, Toast.LENGTH_LONG);
		}
	}

	@Override
	protected String getEmptyText() {
		return getString(R.string.noRelativeDatas_ptrRetry);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Both views are inflated without a parent and handed to the list, which returns the view
		// kept as mEmptyView.
		LinearLayoutCompat headerView = (LinearLayoutCompat) getActivity().getLayoutInflater().inflate(R.layout.fr_orderqry_header, null);
		HorizontalScrollView stickyView = (HorizontalScrollView) getActivity().getLayoutInflater().inflate(R.layout.fr_orderqry_sticky, null);
		mEmptyView = mPullRefreshListView.addHeaderStickyEmptyViews(headerView, stickyView, getPauseOnScrollListener());
		final EditText etKeywords = (EditText) headerView.findViewById(R.id.etKeywords);
		final View ibClearKeywords = headerView.findViewById(R.id.ibClearKeywords);
		TextView tvSearch = (TextView) headerView.findViewById(R.id.tvSearch);
		tvSearch.setOnClickListener(clickListener);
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
				// The keyword follows every keystroke, but nothing reloads until a search is
				// triggered.
				mKeywords = s.toString();
				if (s.length() > 0) {
					ibClearKeywords.setVisibility(View.VISIBLE);
				} else {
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
				// Returning false lets the editor's default handling of the action run as well.
				return false;
			}
		});

		final TextView tvStartDate = (TextView) headerView.findViewById(R.id.tvStartDate);
		final TextView tvEndDate = (TextView) headerView.findViewById(R.id.tvEndDate);
		final View ibClearStartDate = headerView.findViewById(R.id.ibClearStartDate);
		final View ibClearEndDate = headerView.findViewById(R.id.ibClearEndDate);
		tvStartDate.setOnClickListener(clickListener);
		tvEndDate.setOnClickListener(clickListener);
		ibClearStartDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvStartDate.setText("");
				mStartDate = "";
				// If the end date is still set, searchClicked rejects silently, so the list only
				// reloads once both dates are cleared or the range is complete again.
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
		// Each clear button is visible only while its date label shows text.
		tvStartDate.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					ibClearStartDate.setVisibility(View.VISIBLE);
				} else {
					ibClearStartDate.setVisibility(View.GONE);
				}
			}
		});
		tvEndDate.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					ibClearEndDate.setVisibility(View.VISIBLE);
				} else {
					ibClearEndDate.setVisibility(View.GONE);
				}
			}
		});

		RadioGroup radioGroup = (RadioGroup) stickyView.findViewById(R.id.contentView);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A checkedId matching no case leaves mOrderTypeOut unchanged, though the filters
				// below are still cleared and the list reloaded.
				switch (checkedId) {
					case R.id.tvAll:
						mOrderTypeOut = OrderTypeOut.ALL;
						break;
					case R.id.tvNonPayment:
						mOrderTypeOut = OrderTypeOut.NonPayment;
						break;
					case R.id.tvWaitDelivery:
						mOrderTypeOut = OrderTypeOut.WaitDelivery;
						break;
					case R.id.tvWaitSign:
						mOrderTypeOut = OrderTypeOut.WaitSign;
						break;
					case R.id.tvCompleted:
						mOrderTypeOut = OrderTypeOut.Completed;
						break;
					case R.id.tvApplyReturning:
						mOrderTypeOut = OrderTypeOut.ApplyReturn;
						break;
					case R.id.tvReturning:
						mOrderTypeOut = OrderTypeOut.Returned;
						break;
					case R.id.tvReturnSuccess:
						mOrderTypeOut = OrderTypeOut.ReturnSuccess;
						break;
				}

				// 切换订单类型时清空搜索条件
				etKeywords.setText("");
				mKeywords = "";
				tvStartDate.setText("");
				mStartDate = "";
				tvEndDate.setText("");
				mEndDate = "";
				// 将选中的标签滚动到中间
				View v = group.findViewById(checkedId);
				// Worked case: a tab at left 600 with width 200 on a 1080-wide display scrolls to
				// 600 - 540 + 100 = 160, putting the tab centre (700) at screen x 540.
				stickyView.smoothScrollTo(v.getLeft() - Const2.displayWidth / 2 + v.getWidth() / 2, 0);
				// Reloads directly without searchClicked, since the date filters were just emptied
				// and there is nothing to check.
				resetToRefresh(R.string.loadingData);

			}
		});
		mAdapter = new OrdersAdapter();
		setListAdapter(mAdapter);
		mPullRefreshListView.setRefreshing(false);
		PControler.setOldNum(getActivity(), R.id.order_qry);
	}
}
