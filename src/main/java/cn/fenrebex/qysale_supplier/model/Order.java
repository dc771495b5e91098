/*
 * Holds one order that is filled only through update: a new Order has null fields and an empty
 * goods list until update reads a JSON object. update turns the status number into a
 * GetOrdersFragment.OrderType, reads the required keys with getString or getInt, and rebuilds the
 * SubOrder lines from "ordersDetail". ResourceMaker creates one Order per orderList item this way.
 */
package cn.fenrebex.qysale_supplier.model;

import cn.fenrebex.qysale_supplier.fragment.GetOrdersFragment;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A supplier's order with its goods lines, from an orderList item or the orderDetail "data" (same
 * keys). Passed between screens as an intent extra.
 */
public class Order implements Serializable {

	private static final long serialVersionUID = 3326571187451090532L;

	private String orderId;// 订单号
	private String ordersSupplierId;// 供应商分单ID，发货时提交
	/**
	 * Derived from "ordersStatus" by OrderType.type during update.
	 */
	private GetOrdersFragment.OrderType orderType;
	private String sumPrice;
	private String createTime;
	private String payType;
	private String invType, invTitle;// 发票
	private String linkman, phone, province, city, area, address;// 收货人
	private String expressName, expressNo;
	/**
	 * Starts empty, so getSubOrderList never returns null before update.
	 */
	private ArrayList<SubOrder> subOrderList = new ArrayList<SubOrder>(0);

	/**
	 * The order number: shown as such on the detail screen and sent as "orderId" in the detail
	 * request, so it is the same value as getOrderId().
	 */
	public String getId() {
		return orderId;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOrdersSupplierId() {
		return ordersSupplierId;
	}

	public GetOrdersFragment.OrderType getOrderType() {
		return orderType;
	}

	public String getSumPrice() {
		return sumPrice;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getPayType() {
		return payType;
	}

	public String getInvType() {
		return invType;
	}

	public String getInvTitle() {
		return invTitle;
	}

	public String getLinkman() {
		return linkman;
	}

	public String getPhone() {
		return phone;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getArea() {
		return area;
	}

	public String getAddress() {
		return address;
	}

	public String getExpressName() {
		return expressName;
	}

	public String getExpressNo() {
		return expressNo;
	}

	public ArrayList<SubOrder> getSubOrderList() {
		return subOrderList;
	}

	/**
	 * Fills every field from json and replaces the goods lines ("ordersDetail", read with their
	 * return keys). Invoice and express keys may be absent or null (optString gives "" or "null").
	 */
	public void update(JSONObject json) throws JSONException {
		// getString throws JSONException for a missing key; a failure part-way leaves the fields
		// read so far overwritten, while the goods list stays as it was.
		orderId = json.getString("orderId");
		ordersSupplierId = json.getString("ordersSupplierId");
		// getInt also accepts a numeric string such as "2".
		orderType = GetOrdersFragment.OrderType.type(json.getInt("ordersStatus"));
		sumPrice = json.getString("sumPrice");
		createTime = json.getString("createTime");
		// payType, like the invoice keys, may be absent.
		payType = json.optString("payType");
		invType = json.optString("invType");
		invTitle = json.optString("invTitle");
		linkman = json.getString("linkman");
		phone = json.getString("phone");
		province = json.getString("province");
		city = json.getString("city");
		area = json.getString("area");
		address = json.getString("address");
		expressName = json.optString("expressName");
		expressNo = json.optString("expressNo");
		JSONArray details = json.getJSONArray("ordersDetail");
		// The lines are collected in a local list and assigned last, so the old lines remain if
		// any entry fails to parse.
		ArrayList<SubOrder> list = new ArrayList<SubOrder>(details.length());
		for (int i = 0; i < details.length(); i++) {
			list.add(new SubOrder(details.getJSONObject(i), 1));
		}
		subOrderList = list;
	}
}
