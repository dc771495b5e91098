/*
 * Loads a supplier's orders page by page from a web API and shows them in a pull-to-refresh list.
 * Both refresh and load-more build a GetOrdersTask. The task fetches one page on a background
 * executor, using the current filter fields, then parses the page in onPostExecute and passes the
 * list to onGetDatasFinish. OrdersAdapter draws each order as a row, and tapping a row opens
 * OldModulesActivity with that order attached. The two enums map server status codes to labels:
 * OrderTypeOut filters the request, and OrderType classifies orders and goods lines for display.
 */
package cn.fenrebex.qysale_supplier.fragment;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenrebex.qysale_supplier.SyncBaseFragment;
import cn.fenrebex.qysale_supplier.OldModulesActivity;
import cn.fenrebex.qysale_supplier.R;
import cn.fenrebex.qysale_supplier.model.Order;
import cn.fenrebex.qysale_supplier.model.ResourceMaker;
import cn.fenrebex.qysale_supplier.model.SubOrder;
import cn.fenrebex.qysale_supplier.utils.Const;

import com.velreren.data.tools.HttpTools;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseLoaderPtrListFragment;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetOrdersFragment extends BaseLoaderPtrListFragment<Order> implements SyncBaseFragment {

	/**
	 * Sent as the orderType request parameter: ALL sends an empty value, and any other constant
	 * sends its status number, e.g. WaitSign sends "3".
	 */
	protected OrderTypeOut mOrderTypeOut = OrderTypeOut.ALL;
	protected OrderType mOrderType = OrderType.ALL;
	public String mFrType = "1";
	/**
	 * The keyword and the date range are read on every request and passed to getParams as key,
	 * startTime and endTime, so a change takes effect on the next load.
	 */
	protected String mKeywords = "";
	protected String mCustomerId = "";
	protected String mStartDate = "";
	protected String mEndDate = "";

	@Override
	protected void startRefreshTask() {

		// A refresh always restarts from page 1, and onPostExecute uses pageIndex == 1 to tell a
		// fresh list from an appended page.
		mRefreshTask = new GetOrdersTask(1);
		mRefreshTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
	}

	@Override
	protected void startLoadMoreTask() {
		// Requests the page after mPageIndex, e.g. page 3 when mPageIndex is 2.
		mLoadMoreTask = new GetOrdersTask(mPageIndex + 1);
		mLoadMoreTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
	}

	/**
	 * setDatas keeps the given list by reference, so later addDatas and clearDatas calls change
	 * that same list object.
	 */
	protected class OrdersAdapter extends BaseLoaderPtrListFragment<Order>.BaseLoaderDataAdapter {
		/**
		 * Starts empty, so getCount returns 0 before the first load.
		 */
		private ArrayList<Order> orders = new ArrayList<Order>(0);

		public OrdersAdapter() {
			super(0);
		}

		@Override
		public void setDatas(ArrayList<Order> datas) {
			orders = datas;
			notifyDataSetChanged();
		}

		@Override
		public void addDatas(ArrayList<Order> datas) {
			// addAll throws on a null datas, so each appended page must be a list, even if it is
			// empty.
			orders.addAll(datas);
			notifyDataSetChanged();
		}

		@Override
		public void clearDatas() {
			orders.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Order order = orders.get(position);
			ViewHolder holder = null;
			// Child views are looked up only when a row is first inflated; recycled rows get them
			// back from the ViewHolder stored in the tag.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_order_new, null);
				holder = new ViewHolder();
				holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
				holder.tvOrderNo = (TextView) convertView.findViewById(R.id.tvOrderNo);
				holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
				holder.tvCreateTime = (TextView) convertView.findViewById(R.id.tvCreateTime);
				holder.tvSize = (TextView) convertView.findViewById(R.id.tvSize);
				holder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvOrderNo.setText(getString(R.string.orderNo_) + order.getOrderId());

			// An order without goods lines shows its own status.
			OrderType s = order.getSubOrderList().size() > 0 ? order.getSubOrderList().get(0).getOrdersDetailStatus() : order.getOrderType();
			holder.tvStatus.setText(s.strId);
			// Only rows waiting to ship or in a return flow show tvNum. WaitDelivery gets the ship
			// label, AgreeReturn gets its own refund label, and ApplyReturn and Returned share the
			// other one. Every other status uses INVISIBLE, which keeps the row height unchanged.
			if (s == OrderType.WaitDelivery || s == OrderType.ApplyReturn || s == OrderType.AgreeReturn
					|| s == OrderType.Returned) {
				holder.tvNum.setVisibility(View.VISIBLE);
				if (s == OrderType.WaitDelivery) {
					holder.tvNum.setText(R.string.send_gs);
				} else {
					if (s == OrderType.AgreeReturn)
						holder.tvNum.setText(R.string.refund_MNmg);
					else
						holder.tvNum.setText(R.string.refund_mg);
				}
			} else
				holder.tvNum.setVisibility(View.INVISIBLE);

			// Html.fromHtml draws a prefix label followed by the currency sign and the total in
			// red, enlarged and bold; e.g. a sum of 12.5 shows the sign and 12.5 in that style.
			holder.tvPrice.setText(Html.fromHtml(getString(R.string.rmbSignSF) + "<font color=#FF0000><big><big><strong>"
					+ getString(R.string.rmbSign) + order.getSumPrice() + "</strong></big></big></font>"));
			holder.tvCreateTime.setText(getString(R.string.createOrderTime_) + order.getCreateTime());

			// The name, size and image come from the first goods line only.
			if (order.getSubOrderList().size() > 0) {
				holder.tvName.setText(order.getSubOrderList().get(0).getProductName());
				holder.tvSize.setText(getString(R.string.size_sp) + order.getSubOrderList().get(0).getPattrSize());
				// Picasso loads the image asynchronously into the recycled ImageView, fitting it
				// inside a square of list_image_size.
				Picasso.with(getActivity()).load(order.getSubOrderList().get(0).getTitleImg())
						.resizeDimen(R.dimen.list_image_size, R.dimen.list_image_size).centerInside().into(holder.ivPic);

			} else {
				// a reused row keeps no other order's goods
				holder.tvName.setText("");
				holder.tvSize.setText("");
				// Loading a null path starts no request but still binds this view, so a recycled
				// row does not keep showing the previous order's image.
				Picasso.with(getActivity()).load((String) null).into(holder.ivPic);
			}
			// The order is stored under the row's own view id as the key, so onClick can read it
			// back with the same id.
			convertView.setTag(convertView.getId(), order);
			convertView.setOnClickListener(clickListener);

			return convertView;
		}

		@Override
		protected void onClick(View v) {
			// The view id of the tapped row picks which module the activity shows, and the row's
			// order rides along as an extra.
			Intent i = new Intent(getActivity(), OldModulesActivity.class);
			i.putExtra(OldModulesActivity.FRAGMENT_ID, v.getId());
			i.putExtra("order", (Order) v.getTag(v.getId()));
			startActivity(i);
		}

		private class ViewHolder {
			public ImageView ivPic;
			public TextView tvOrderNo, tvStatus, tvName, tvPrice, tvCreateTime, tvSize, tvNum;
		}
	}

	/**
	 * Fetches one page in the background and delivers it on the main thread; pageIndex decides
	 * whether an empty page means "no orders" or "no more orders".
	 */
	protected class GetOrdersTask extends AsyncTask<Void, Void, String> {
		private int pageIndex;

		public GetOrdersTask(int pageIndex) {
			super();
			// context_ is captured on the main thread at construction and later used by
			// doInBackground to read the current user.
			this.context_ = getActivity();
			this.pageIndex = pageIndex;
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = "";
			String userId = Const.user(context_).getId();

			// Asks for 24 orders per page; accessKey is a signature over the user id, lower-cased.
			ArrayList<BasicNameValuePair> params_ = getParams("aim", "orderList", "userId", Const.user(context_).getId(),
					"orderType", mOrderTypeOut == OrderTypeOut.ALL ? "" : mOrderTypeOut.status + "" , "key", mKeywords, "startTime", mStartDate, "endTime",
					mEndDate, "pageSize", "24", "pageIndex", String.valueOf(pageIndex), "accessKey",
					getSignString("userId", userId).toLowerCase());
			try {
				result = OkHttpTools.toString("https://webapi.shop.example/Api/Supplier/Orders.ashx", params_, HttpTools.METHOD_GET);
			} catch (Exception e) {
				result = NET_ERROR;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			ArrayList<Order> orders = null;
			// Only an OK status is parsed; otherwise orders stays null and only the status message
			// is shown and forwarded.
			ResultStatus rs = getResultStatus(result);
			if (rs.isStatusOK()) {
				try {
					JSONObject jo = new JSONObject(result);
					orders = ResourceMaker.parseOrders(jo);
					// An empty first page means the filter matched nothing, and the message names
					// the current filter's label; an empty later page means the list is exhausted.
					// A null list from the parser leaves the message unchanged.
					if (orders != null && orders.size() == 0)
						if (pageIndex == 1) {
							String orderTypeStr = "";
							if (mCustomerId != null)
								orderTypeStr = getString(mOrderTypeOut.strId);
							rs.setMsg(getString(R.string.noFormatOrders, orderTypeStr));

							// make mEmptyView to show text
							mEmptyView.setText(getString(R.string.noFormatOrders, orderTypeStr));
						}

						else
							rs.setMsg(getString(R.string.noMoreOrders));
				} catch (JSONException e) {
					// A malformed body leaves orders null and replaces the message with the JSON
					// error text.
					rs.setMsg(getString_(R.string.jsonError));
					e.printStackTrace();
				}
			}
			makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
			// Once the fragment is detached, the data is not delivered, but the toast above still
			// shows.
			if (getActivity() != null)
				onGetDatasFinish(orders, rs.getMsg());
			super.onPostExecute(result);
		}
	}

	/**
	 * Filter codes 0 to 7, as sent in the request, each with its label resource.
	 */
	public enum OrderTypeOut {
		ALL(0, R.string.all),
		NonPayment(1, R.string.nonpayment),
		WaitDelivery(2, R.string.wait_delivery),
		WaitSign(3, R.string.wait_sign),
		Completed(4, R.string.completed),
		ApplyReturn(5, R.string.applyReturn),
		Returned(6, R.string.returned),
		ReturnSuccess(7, R.string.return_success);

		public int status;
		public int strId;

		private OrderTypeOut(int status, int strId) {
			this.status = status;
			this.strId = strId;
		}

		/**
		 * Maps a code back to its constant; unknown codes such as 8 or -1 fall back to ALL.
		 */
		public static OrderTypeOut type(int status) {
			OrderTypeOut type;
			switch (status) {
			case 0:
				type = ALL;
				break;
			case 1:
				type = NonPayment;
				break;
			case 2:
				type = WaitDelivery;
				break;
			case 3:
				type = WaitSign;
				break;
			case 4:
				type = Completed;
				break;
			case 5:
				type = ApplyReturn;
				break;
			case 6:
				type = Returned;
				break;
			case 7:
				type = ReturnSuccess;
				break;
			default:
				type = ALL;
			}
			return type;
		}
	}

	/**
	 * Status codes for orders and goods lines as the server reports them, each with a label
	 * resource.
	 */
	public enum OrderType {
		NonGoods(-1, R.string.nongoods),
		NonPayment(0, R.string.nonpayment),
		WaitDelivery(1, R.string.wait_delivery),
		WaitSign(2, R.string.wait_sign),
		HasArrived(3, R.string.has_arrived),
		ApplyReturn(4, R.string.apply_return),
		AgreeReturn(5, R.string.agree_return),
		DisagreeReturn(6, R.string.disagree_return),
		ReturnSuccess(7, R.string.return_success),
		Completed(8, R.string.completed),
		Returned(9, R.string.returned),
		AgreeReturning(10, R.string.agreeReturning),
		DisAgreeReturning(11, R.string.disAgreeReturning),
		AgreeReturnMN(12, R.string.agree_returnMN),
		/**
		 * ALL shares -1 with NonGoods, so type(-1) always returns NonGoods and never ALL.
		 */
		ALL(-1, R.string.all);

		public int status;
		public int strId;

		private OrderType(int status, int strId) {
			this.status = status;
			this.strId = strId;
		}

		/**
		 * Unknown codes, e.g. 13, fall back to NonPayment.
		 */
		public static OrderType type(int status) {
			OrderType type;
			switch (status) {
			case -1:
				type = NonGoods;
				break;
			case 0:
				type = NonPayment;
				break;
			case 1:
				type = WaitDelivery;
				break;
			case 2:
				type = WaitSign;
				break;
			case 3:
				type = HasArrived;
				break;
			case 4:
				type = ApplyReturn;
				break;
			case 5:
				type = AgreeReturn;
				break;
			case 6:
				type = DisagreeReturn;
				break;
			case 7:
				type = ReturnSuccess;
				break;
			case 8:
				type = Completed;
				break;
			case 9:
				type = Returned;
				break;
			case 10:
				type = AgreeReturning;
				break;
			case 11:
				type = DisAgreeReturning;
				break;
			case 12:
				type = AgreeReturnMN;
				break;
			default:
				type = NonPayment;
			}
			return type;
		}
	}
}
