/*
 * Serializable order line parsed from a JSON object. The int flag passed to the constructor
 * decides whether the return-related fields are read as well. The status arrives as an int and is
 * stored as a GetOrdersFragment.OrderType through OrderType.type.
 */
package cn.fenrebex.qysale_supplier.model;

import cn.fenrebex.qysale_supplier.fragment.GetOrdersFragment;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SubOrder implements Serializable {

	private String ordersDetailId;
	private String productId;
	private String productName;
	private String pattrSize;
	private int buyNumber;
	/**
	 * Held as a double, read with getDouble, unlike the string prices in Goods.
	 */
	private double discountPrice;
	private String titleImg;
	private String returnReason;
	private String returnDesc;

	public GetOrdersFragment.OrderType getOrdersDetailStatus() {
		return ordersDetailStatus;
	}

	public void setOrdersDetailStatus(GetOrdersFragment.OrderType ordersDetailStatus) {
		this.ordersDetailStatus = ordersDetailStatus;
	}

	/**
	 * Declared after its accessors, and filled only in the constructor from the
	 * "ordersDetailStatus" code.
	 */
	private GetOrdersFragment.OrderType ordersDetailStatus;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getPattrSize() {
		return pattrSize;
	}

	public void setPattrSize(String pattrSize) {
		this.pattrSize = pattrSize;
	}

	public int getBuyNumber() {
		return buyNumber;
	}

	public void setBuyNumber(int buyNumber) {
		this.buyNumber = buyNumber;
	}

	public double getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(double discountPrice) {
		this.discountPrice = discountPrice;
	}

	public String getTitleImg() {
		return titleImg;
	}

	public void setTitleImg(String titleImg) {
		this.titleImg = titleImg;
	}

	public String getOrdersDetailId() {
		return ordersDetailId;
	}

	public void setOrdersDetailId(String ordersDetailId) {
		this.ordersDetailId = ordersDetailId;
	}

	public String getReturnDesc() {
		return returnDesc;
	}

	public void setReturnDesc(String returnDesc) {
		this.returnDesc = returnDesc;
	}

	public String getReturnReason() {
		return returnReason;
	}

	public void setReturnReason(String returnReason) {
		this.returnReason = returnReason;
	}

	/**
	 * With d == 1 the keys ordersDetailId, returnReason and returnDesc are required and read
	 * first; any other d leaves those three fields null. The remaining seven keys are always
	 * required, and getInt or getDouble throw JSONException on a missing or non-numeric value,
	 * e.g. a buyNumber of "x".
	 */
	public SubOrder(JSONObject json, int d) throws JSONException {
		if (d == 1) {
			setOrdersDetailId(json.getString("ordersDetailId"));
			setReturnReason(json.getString("returnReason"));
			setReturnDesc(json.getString("returnDesc"));
		}
		setProductId(json.getString("productId"));
		setProductName(json.getString("productName"));
		setPattrSize(json.getString("pattrSize"));
		setTitleImg(json.getString("titleImg"));
		setOrdersDetailStatus(GetOrdersFragment.OrderType.type(json.getInt("ordersDetailStatus")));
		setBuyNumber(json.getInt("buyNumber"));
		setDiscountPrice(json.getDouble("discountPrice"));
	}
}
