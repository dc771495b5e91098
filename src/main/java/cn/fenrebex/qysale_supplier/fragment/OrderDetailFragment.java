/*
 * Shows one order's goods lines under three list headers: a shipping form, the order info and the
 * recipient info. The refresh task loads the order. onGetOrderFinish fills the headers and stops
 * paging, and the refresh listener drops the shipping form when a goods line is not waiting for
 * delivery. The form takes a courier picked on another screen and a tracking number that is typed
 * or scanned, and both arrive through onActivityResult. Tapping ship validates both and runs
 * DeliveryTask, which on success marks the activity result OK and reloads the detail.
 */
package cn.fenrebex.qysale_supplier.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenrebex.qysale_supplier.OldModulesActivity;
import cn.fenrebex.qysale_supplier.R;
import cn.fenrebex.qysale_supplier.model.Express;
import cn.fenrebex.qysale_supplier.model.Order;
import cn.fenrebex.qysale_supplier.model.SubOrder;
import cn.fenrebex.qysale_supplier.task.DeliveryTask;
import cn.fenrebex.qysale_supplier.tools.TShow;
import cn.fenrebex.qysale_supplier.utils.Urls;

import com.velreren.adapter.listener.SimpleTaskListener;
import com.velreren.listener.SimpleTextWatcher;
import com.velreren.utils.Const2;
import com.velreren.utils.PControler2;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zbar.lib.CaptureActivity;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderDetailFragment extends GetOrderDetailFragment {
	/**
	 * etBankName shows the chosen courier and opens the courier picker; etBankAcc holds the
	 * tracking number; ivCamera starts the scanner; tvDelivery submits.
	 */
	private TextView etBankName;
	private EditText etBankAcc;
	private TextView ivCamera, tvDelivery;

	private DeliveryTask mDeliveryTask;
	View header, header1, header2;

	private View deliveryInfo;

	@Override
	protected void startRefreshTask() {
		mRefreshTask = new GetOrderDetailTask();
		// After each load, the shipping form is removed if any goods line has a status other than
		// WaitDelivery, so it stays only when every line is waiting to ship.
		mRefreshTask.setOnTaskListener(new SimpleTaskListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onPostReturn(Serializable result) {
				ArrayList<SubOrder> subOrders = (ArrayList<SubOrder>) result;
				for (int i = 0; i < subOrders.size(); i++) {
					if (subOrders.get(i).getOrdersDetailStatus() != GetOrdersFragment.OrderType.WaitDelivery) {
						mPullRefreshListView.getRefreshableView().removeHeaderView(deliveryInfo);
					}
				}
			}
		});
		mRefreshTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The headers are inflated without a parent, so the layout params of their root views are
		// not applied.
		header = getActivity().getLayoutInflater().inflate(R.layout.fr_order_detail_order_info, null);
		header2 = getActivity().getLayoutInflater().inflate(R.layout.fr_order_detail_recipient_info, null);
		deliveryInfo = getActivity().getLayoutInflater().inflate(R.layout.fr_delivery_info, null);

		// The headers are added before setListAdapter below, in the top-to-bottom order shipping
		// form, order info, recipient info.
		mPullRefreshListView.getRefreshableView().addHeaderView(deliveryInfo);
		mPullRefreshListView.getRefreshableView().addHeaderView(header);
		mPullRefreshListView.getRefreshableView().addHeaderView(header2);

		// initView needs deliveryInfo to be inflated first, because it looks up the form's views
		// inside it.
		initView();

		int eight_dp = (int) getResources().getDimension(R.dimen.eight_dp);
		mPullRefreshListView.getRefreshableView().setPadding(eight_dp, 0, eight_dp, 0);

		setEmptyText(getString(R.string.loadingData));
		mAdapter = new OrderGoodsAdapter();
		setListAdapter(mAdapter);
		// Starts the first load at once, without scrolling the refresh header into view.
		mPullRefreshListView.setRefreshing(false);
	}

	public void onGetDatasFinish(ArrayList<SubOrder> datas, String msg) {
		super.onGetDatasFinish(datas, msg);
	}

	public void initView() {
		etBankName = (TextView) deliveryInfo.findViewById(R.id.etBankName);
		etBankAcc = (EditText) deliveryInfo.findViewById(R.id.etBankAcc);
		ivCamera = (TextView) deliveryInfo.findViewById(R.id.ivCamera);
		tvDelivery = (TextView) deliveryInfo.findViewById(R.id.tvDelivery);

		tvDelivery.setOnClickListener(clickListener);
		etBankName.setOnClickListener(clickListener);
		ivCamera.setOnClickListener(clickListener);

		// Every keystroke updates mExpressNumber, so submitting reads that field instead of the
		// EditText.
		etBankAcc.addTextChangedListener(new SimpleTextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mExpressNumber = s.toString();
			};
		});
	}

	/**
	 * Fills the headers once the order has arrived; a null order leaves them as they are.
	 */
	protected void onGetOrderFinish(Order mOrder) {
		if (mOrder != null) {
			// An order detail is a single page, so both pulling and load-more are turned off.
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			mIsEndOfList = true;
			TextView tvOrderNo = (TextView) header.findViewById(R.id.tvOrderNo);
			TextView tvCreateTime = (TextView) header.findViewById(R.id.tvCreateTime);
			TextView tvStatus = (TextView) header.findViewById(R.id.tvStatus);
			TextView tvPayType = (TextView) header.findViewById(R.id.tvPayType);

			tvOrderNo.setText(mOrder.getId());
			tvCreateTime.setText(mOrder.getCreateTime());
			tvStatus.setText(mOrder.getOrderType().strId);
			tvPayType.setText(mOrder.getPayType());

			TextView tvRecipients = (TextView) header2.findViewById(R.id.tvRecipients);
			TextView tvTel = (TextView) header2.findViewById(R.id.tvTel);
			TextView tvAddress = (TextView) header2.findViewById(R.id.tvAddress);
			TextView expressInfo = (TextView) header2.findViewById(R.id.expressInfo);
			TextView tvInv = (TextView) header2.findViewById(R.id.tvInv);

			// With an invoice type, shows the type and the title on two lines; otherwise shows the
			// "nothing" text.
			if (PControler2.isNotEmpty(mOrder.getInvType())) {
				tvInv.setText(getString(R.string.invType) + mOrder.getInvType() + "\n" + getString(R.string.invTitle)
						+ mOrder.getInvTitle());
			} else {
				tvInv.setText(getString(R.string.nothing));
			}

			tvRecipients.setText(mOrder.getLinkman());
			tvTel.setText(mOrder.getPhone());
			// The address joins province, city, area and street with no separators.
			tvAddress.setText(mOrder.getProvince() + mOrder.getCity() + mOrder.getArea() + mOrder.getAddress());

			final String expressName = mOrder.getExpressName();
			final String expressNo = mOrder.getExpressNo();

			// The tracking link is offered only when the courier name and number are both
			// non-empty and neither is the literal text "null"; otherwise the link is hidden and
			// disabled.
			if (PControler2.isNotEmpty(expressName) && PControler2.isNotEmpty(expressNo) && !expressName.equals("null")
					&& !expressNo.equals("null")) {
				expressInfo.setVisibility(View.VISIBLE);
				expressInfo.setClickable(true);
				expressInfo.setEnabled(true);
				expressInfo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The URL is built at click time from the captured courier name and
						// number, then opened by whatever app handles ACTION_VIEW.
						String expressUrl = Urls.getExpresssUrl(expressName, expressNo);

						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(expressUrl));
						startActivity(intent);

					}
				});
			} else {
				expressInfo.setVisibility(View.GONE);
				expressInfo.setEnabled(false);
			}
		}
	}

	protected String getEmptyText() {
		return getString(R.string.noFormatOrders, "");
	}

	/**
	 * Left empty because the detail has no further pages.
	 */
	@Override
	protected void startLoadMoreTask() {
	}

	/**
	 * The courier code is set only by the picker result, and the tracking number by typing or
	 * scanning; shipping needs both to be non-empty.
	 */
	protected String mExpressCode = "";
	protected String mExpressNumber = "";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Scanner result: the scanned text fills the tracking field, and setText also fires
			// the text watcher with the same value.
			case SAOYISAO_REQUSTCODE:
				String result = data.getStringExtra("result");
				if (!PControler2.isEmpty(result) && etBankAcc != null) {
					etBankAcc.setText(result);
					mExpressNumber = result;
				}
				break;
			// Courier picker result: the name is shown and the code is kept for the delivery
			// request; a missing extra or an uncreated view leaves both unchanged.
			case TAKE_BANK_NAME:
				Express bank = (Express) data.getSerializableExtra(ExpressFragment.SELECTED_ITEM);

				if (bank != null && etBankName != null) {
					etBankName.setText(bank.getExpressName());
					mExpressCode = bank.getExpressCode();
				}
				break;

			}
		}
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// One listener serves the three shipping-form controls, which it tells apart by view
			// id.
			switch (v.getId()) {
			case R.id.etBankName:
				Intent i = new Intent(getActivity(), OldModulesActivity.class);
				// The etBankName id tells the module activity to open the courier list.
				i.putExtra(OldModulesActivity.FRAGMENT_ID, R.id.etBankName);
				startActivityForResult(i, TAKE_BANK_NAME);
				break;
			case R.id.ivCamera:
				Intent intent = new Intent(getActivity(), CaptureActivity.class);
				// 开启二维码扫描界面
				startActivityForResult(intent, SAOYISAO_REQUSTCODE);
				break;
			case R.id.tvDelivery:
				searchClicked(true);
				break;
			}
		}
	};

	/**
	 * Checks the courier first and then the number, so only the first missing one is reported;
	 * e.g. with both empty, the courier prompt shows.
	 */
	private void searchClicked(boolean isMakeToast) {
		boolean isOK = true;
		int msgId = 0;
		if (PControler2.isEmpty(mExpressCode)) {
			isOK = false;
			msgId = R.string.plsInputExpressName;
		} else if (PControler2.isEmpty(mExpressNumber)) {
			isOK = false;
			msgId = R.string.plsInputExpressAcc;
		}

		if (isOK) {
			System.out.println(mExpressNumber);
			// Sends the supplier-side order id together with the courier code and tracking number.
			startPostDelivery(mExpressCode, mExpressNumber, mOrder.getOrdersSupplierId());
		} else {
			if (isMakeToast) {
				TShow.makeToast(getActivity(), msgId, Toast.LENGTH_SHORT);
			}
		}
	}

	public void startPostDelivery(String mExpressCode, String mExpressNumber, String orderSupplierId) {
		// Skipped when detached, because the task needs the activity.
		if (getActivity() != null) {
			mDeliveryTask = new DeliveryTask(getActivity());
			mDeliveryTask.setOnTaskListener(new SimpleTaskListener() {

				@Override
				public void onPostReturn() {
					// RESULT_OK tells the calling screen that the order changed, and the detail
					// then reloads to show the new status.
					getActivity().setResult(Activity.RESULT_OK);
					resetToRefresh(R.string.loadingData);
				}

			});

			mDeliveryTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2, mExpressCode, mExpressNumber,
					orderSupplierId);
		}
	}

	@Override
	public void onDestroy() {
		// Cancels every task still held so that none delivers into a destroyed fragment;
		// cancel(true) also interrupts a running background step.
		super.onDestroy();
		if (disagreeReturnTask != null) {
			disagreeReturnTask.cancel(true);
		}
		if (agreeReturnTask != null) {
			agreeReturnTask.cancel(true);
		}
		if (refundTask != null) {
			refundTask.cancel(true);
		}
		if (refundNoGoodsTask != null) {
			refundNoGoodsTask.cancel(true);
		}

		if (mRefreshTask != null) {
			mRefreshTask.cancel(true);
		}

		if (mDeliveryTask != null) {
			mDeliveryTask.cancel(true);
		}
	}
}
