/*
 * Base fragment for an order detail screen. It takes an Order from the activity intent, refreshes
 * it from the supplier orders endpoint, and lists its sub-orders with per-item return and refund
 * actions. GetOrderDetailTask signs the request with userId and orderId, merges the response into
 * the shared mOrder, and then passes its sub-order list to the list base class, the subclass hook
 * onGetOrderFinish and the task listener. OrderGoodsAdapter renders each sub-order and picks the
 * action buttons from its status. Those buttons start one of four tasks, each of which calls
 * resetToRefresh when it returns so that the list reloads. mOrder must be set in onCreate before
 * any task or adapter code runs.
 */
package cn.fenrebex.qysale_supplier.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenrebex.qysale_supplier.SyncBaseFragment;
import cn.fenrebex.qysale_supplier.R;
import cn.fenrebex.qysale_supplier.model.Order;
import cn.fenrebex.qysale_supplier.model.SubOrder;
import cn.fenrebex.qysale_supplier.task.AgreeReturnTask;
import cn.fenrebex.qysale_supplier.task.DisagreeReturnTask;
import cn.fenrebex.qysale_supplier.task.RefundNoGoodsTask;
import cn.fenrebex.qysale_supplier.task.RefundTask;
import cn.fenrebex.qysale_supplier.utils.Const;
import cn.fenrebex.qysale_supplier.utils.Urls;

import com.velreren.adapter.listener.SimpleTaskListener;
import com.velreren.data.tools.HttpTools;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseLoaderPtrListFragment;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;
import com.velreren.utils.PControler2;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetOrderDetailFragment extends BaseLoaderPtrListFragment<SubOrder> implements SyncBaseFragment {
	public Order mOrder;
	public static final int TAKE_BANK_NAME = 4;
	public static final int SAOYISAO_REQUSTCODE = 1;
	/**
	 * Each field holds the most recently started task of its kind, and every start method
	 * overwrites the reference.
	 */
	public AgreeReturnTask agreeReturnTask;
	public DisagreeReturnTask disagreeReturnTask;
	public RefundTask refundTask;
	public RefundNoGoodsTask refundNoGoodsTask;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity must be started with an Order under "order", because the task and the
		// adapter dereference mOrder without a null check.
		mOrder = (Order) getActivity().getIntent().getSerializableExtra("order");

	}

	/**
	 * Called on the UI thread after every detail fetch, including failed ones, in which case the
	 * order still holds its earlier data.
	 */
	protected abstract void onGetOrderFinish(Order order);

	protected class GetOrderDetailTask extends AsyncTask<Void, Void, String> {

		public GetOrderDetailTask() {
			// Unlike other tasks, this one shows no loading indicator; it only sets the context
			// used for the user lookup and messages.
			context_ = getActivity();
		}

		@Override
		protected String doInBackground(Void... params) {
			String myResult;
			// Parameters are given as alternating keys and values. accessKey is a lowercased
			// signature over userId and orderId only, so "aim" is not part of it.
			ArrayList<BasicNameValuePair> myParams = getParams("aim", "orderDetail", "userId",
					Const.user(context_).getId(), "orderId", mOrder.getId(),
					"accessKey", getSignString("userId",
							Const.user(context_).getId(), "orderId",
							mOrder.getId()).toLowerCase());

			try {
				// Any Exception, not just an I/O failure, becomes NET_ERROR.
				myResult = OkHttpTools.toString(
						"https://api.vendor.example/Api/Supplier/Orders.ashx", myParams, HttpTools.METHOD_GET);
			} catch (Exception e) {
				myResult = NET_ERROR;
				e.printStackTrace();
			}
			return myResult;
		}

		@Override
		protected void onPostExecute(String result) {
			// When detached, the task returns before any callback runs, including
			// super.onPostExecute.
			if (getActivity() == null)
				return;
			ResultStatus rs = getResultStatus(result);
			if (rs.isStatusOK()) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// errormsg replaces the message even when status is false. Only a true status
					// merges data into mOrder.
					rs.setMsg(jsonObject.getString("errormsg"));
					if (jsonObject.getBoolean("status")) {
						mOrder.update(jsonObject.getJSONObject("data"));
					}
				} catch (JSONException e) {
					rs.setMsg(getString_(R.string.jsonError));
					e.printStackTrace();
				}
			}
			// This runs after network or JSON failures too, so the list then shows the sub-orders
			// mOrder already held.
			ArrayList<SubOrder> subOrders = mOrder.getSubOrderList();
			onGetDatasFinish(subOrders, rs.getMsg());
			onGetOrderFinish(mOrder);
			onTaskListener.onPostReturn(subOrders);
			makeToast(rs.getMsg(), Toast.LENGTH_SHORT);

			super.onPostExecute(result);
		}
	}

	protected class OrderGoodsAdapter extends BaseLoaderPtrListFragment<SubOrder>.BaseLoaderDataAdapter {

		/**
		 * setDatas keeps the caller's list itself, so later addDatas and clearDatas calls change
		 * that list too.
		 */
		private ArrayList<SubOrder> goodsList = new ArrayList<SubOrder>(0);
		/**
		 * The field initializer runs at construction, so the adapter must be created while the
		 * fragment has an activity.
		 */
		LayoutInflater mLayoutInflater = getActivity().getLayoutInflater();

		public OrderGoodsAdapter() {
			super(0);
		}

		@Override
		public void setDatas(ArrayList<SubOrder> datas) {
			goodsList = datas;
			notifyDataSetChanged();
		}

		@Override
		public void addDatas(ArrayList<SubOrder> datas) {
			this.goodsList.addAll(datas);
			notifyDataSetChanged();
		}

		@Override
		public void clearDatas() {
			goodsList.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return goodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, so ids are not stable across data changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.item_order_detail_goods, null);
				holder = new ViewHolder();
				holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tvName);
				holder.tvSize = (TextView) convertView
						.findViewById(R.id.tvSize);
				holder.tvPriceNum = (TextView) convertView
						.findViewById(R.id.tvPriceNum);

				holder.tvGoodsStatus = (TextView) convertView
						.findViewById(R.id.tvGoodsStatus);

				holder.tvLX = (TextView) convertView
						.findViewById(R.id.tvLX);
				holder.reasonTH = (TextView) convertView.findViewById(R.id.reasonTH);
				holder.agreeTH = (TextView) convertView.findViewById(R.id.agreeTH);
				holder.refuseTH = (TextView) convertView.findViewById(R.id.refuseTH);
				holder.llayoutTH = (LinearLayout) convertView.findViewById(R.id.llayoutTH);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SubOrder goods = goodsList.get(position);
			String imgUrl = goods.getTitleImg();
			if (!PControler2.isEmpty(imgUrl)) {
				Picasso.with(getActivity()).load(imgUrl)
						.resizeDimen(R.dimen.list_image_size, R.dimen.list_image_size)
						.centerInside()
						.into(holder.ivPic);
			}
			// The reason comes from mOrder's list at the same position, which assumes that list is
			// in the same order as goodsList.
			holder.reasonTH.setText("退货原因:" + mOrder.getSubOrderList().get(position).getReturnReason());
			holder.tvName.setText(goods.getProductName());
			holder.tvSize.setText(goods.getPattrSize());
			holder.tvPriceNum.setText(goods.getDiscountPrice() + "x"
					+ goods.getBuyNumber());
			holder.tvLX.setText(goods.getOrdersDetailStatus().strId);
			holder.tvGoodsStatus.setVisibility(View.INVISIBLE);
			// Tags are keyed by the view's own id so that onClick can read the SubOrder back with
			// v.getTag(v.getId()).
			holder.agreeTH.setTag(holder.agreeTH.getId(), goods);
			holder.refuseTH.setTag(holder.refuseTH.getId(), goods);
			holder.agreeTH.setOnClickListener(clickListener);
			holder.refuseTH.setOnClickListener(clickListener);
			GetOrdersFragment.OrderType type = goods.getOrdersDetailStatus();
			// ApplyReturn shows agree and disagree. WaitDelivery shows one button for refund
			// without goods. The four remaining return states show one refund button. Any change
			// here must match the task chosen in the refuse dialog.
			if ((type == GetOrdersFragment.OrderType.ApplyReturn || type == GetOrdersFragment.OrderType.WaitDelivery || type == GetOrdersFragment.OrderType.AgreeReturn || type == GetOrdersFragment.OrderType.Returned || type == GetOrdersFragment.OrderType.AgreeReturning || type == GetOrdersFragment.OrderType.DisAgreeReturning)) {
				holder.llayoutTH.setVisibility(View.VISIBLE);
				if (type == GetOrdersFragment.OrderType.ApplyReturn) {
					holder.reasonTH.setVisibility(View.VISIBLE);
					holder.agreeTH.setVisibility(View.VISIBLE);
					holder.refuseTH.setVisibility(View.VISIBLE);
					holder.agreeTH.setText(R.string.agree_return);
					holder.refuseTH.setText(R.string.disagree_return);
				} else if (type == GetOrdersFragment.OrderType.WaitDelivery) {
					holder.reasonTH.setVisibility(View.GONE);
					holder.agreeTH.setVisibility(View.INVISIBLE);
					holder.refuseTH.setVisibility(View.VISIBLE);
					holder.refuseTH.setText(R.string.agree_refundNo);
				} else {
					holder.reasonTH.setVisibility(View.VISIBLE);
					holder.agreeTH.setVisibility(View.INVISIBLE);
					holder.refuseTH.setVisibility(View.VISIBLE);
					holder.refuseTH.setText(R.string.agree_returnMN);
				}

			} else {
				holder.llayoutTH.setVisibility(View.GONE);
				holder.reasonTH.setVisibility(View.GONE);
			}

			// onClick handles rows only under R.id.goodsItem, so a row opens its preview only if
			// the item layout's root has that id.
			convertView.setTag(convertView.getId(), goods);
			convertView.setOnClickListener(clickListener);
			return convertView;
		}

		@Override
		protected void onClick(View v) {
			// This is the SubOrder that getView tagged on the row or button.
			Object object = v.getTag(v.getId());
			switch (v.getId()) {
				case R.id.goodsItem:
					if (!(object instanceof SubOrder))
						return;

					SubOrder goods = (SubOrder) object;
					String goodsUrl = Urls.getGoodsPreviewUrl(goods
							.getProductId());
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(goodsUrl));
					startActivity(intent);

					break;
				case R.id.agreeTH://同意退货

					// Agreeing starts at once, while refusing goes through a confirmation dialog.
					startAgreeReturnTask(((SubOrder) object).getOrdersDetailId());

					break;
				case R.id.refuseTH://是否确认
					// These are copied into finals so that the dialog listener can use them after
					// this method returns.
					final String productId = ((SubOrder) object).getProductId();
					final String detailId = ((SubOrder) object).getOrdersDetailId();
					final GetOrdersFragment.OrderType type = ((SubOrder) object).getOrdersDetailStatus();
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.hint);
					builder.setMessage(R.string.MakeSureDoThis);
					builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// WaitDelivery leads to a refund without goods, and the four return
							// states lead to a refund. Any other status, which given getView can
							// only be ApplyReturn, leads to disagreeing with the return.
							if (type == GetOrdersFragment.OrderType.WaitDelivery)
								startRefundNoGoodsTask(detailId, productId);
							else if (type == GetOrdersFragment.OrderType.AgreeReturn || type == GetOrdersFragment.OrderType.Returned || type == GetOrdersFragment.OrderType.AgreeReturning || type == GetOrdersFragment.OrderType.DisAgreeReturning)
								startRefundTask(detailId, productId);
							else
								startDisAgreeReturnTask(detailId);
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog dialog = builder.create();
					// Tapping outside the dialog does not close it, so the user must pick a
					// button.
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					break;
				default:
					break;
			}
		}

		private class ViewHolder {
			public ImageView ivPic;
			public TextView tvName, tvSize, tvPriceNum, tvGoodsStatus, tvLX, reasonTH, agreeTH, refuseTH;
			public LinearLayout llayoutTH;
		}

	}

	/**
	 * All four start methods follow one pattern: build the task with the activity and sub-order
	 * ids, reload the list through resetToRefresh when it returns, and run it on the shared
	 * limited executor.
	 */
	private void startDisAgreeReturnTask(String detailId) {
		disagreeReturnTask = new DisagreeReturnTask(getActivity(), detailId);
		disagreeReturnTask.setOnTaskListener(new SimpleTaskListener() {
			@Override
			public void onPostReturn() {
				resetToRefresh(R.string.loadingData);
			}
		});
		disagreeReturnTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
	}

	private void startRefundTask(String detailId, String productId) {
		// Used for the four return states after the user confirms.
		refundTask = new RefundTask(getActivity(), detailId, productId);
		refundTask.setOnTaskListener(new SimpleTaskListener() {
			@Override
			public void onPostReturn() {
				resetToRefresh(R.string.loadingData);
			}
		});
		refundTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
	}

	private void startRefundNoGoodsTask(String detailId, String productId) {
		// Used for WaitDelivery items after the user confirms.
		refundNoGoodsTask = new RefundNoGoodsTask(getActivity(), detailId, productId);
		refundNoGoodsTask.setOnTaskListener(new SimpleTaskListener() {
			@Override
			public void onPostReturn() {
				resetToRefresh(R.string.loadingData);
			}
		});
		refundNoGoodsTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
	}

	private void startAgreeReturnTask(String detailId) {
		// Starts as soon as the agree button is tapped, with only the detail id.
		agreeReturnTask = new AgreeReturnTask(getActivity(), detailId);
		agreeReturnTask.setOnTaskListener(new SimpleTaskListener() {
			@Override
			public void onPostReturn() {
				resetToRefresh(R.string.loadingData);
			}
		});
		agreeReturnTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
	}
}
