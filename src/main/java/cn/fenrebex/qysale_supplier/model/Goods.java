/*
 * Serializable product record, filled in one of two ways. The JSON constructor reads a product
 * object, while subGoods overwrites only id, name, image and size from an order-line object, which
 * uses different key names. Most values are kept as the strings received. status, num, type, id_
 * and prices are set by neither parser and come only from setters.
 */
package cn.fenrebex.qysale_supplier.model;

import cn.fenrebex.qysale_supplier.fragment.GetOrdersFragment;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Goods implements Serializable {

	/**
	 * Set only through setId_ and kept separate from id, which both parsers fill.
	 */
	String id_;// 订单包含的商品唯一ID
	String id;
	String type;
	String name;
	String mainImgUrl;
	String size;
	String stock;
	String weiShanPrice;// 最终售价
	String marketPrice;// 市场价，原价
	int saleNum;// 已售
	String onSaleDate;
	String desc;
	String classNum;
	int num;// 进货数量
	GetOrdersFragment.OrderType status;
	private ArrayList<AttrItem> prices;
	String limitNum;// 每人限购
	String startTime;
	String endTime;
	String emsName, emsNum, sendTime;

	public String getEmsName() {
		return emsName;
	}

	public void setEmsName(String emsName) {
		this.emsName = emsName;
	}

	public String getEmsNum() {
		return emsNum;
	}

	public void setEmsNum(String emsNum) {
		this.emsNum = emsNum;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	/**
	 * Changing this value stops previously serialized Goods instances from being read back.
	 */
	private static final long serialVersionUID = 7896444463906822110L;

	public Goods() {

	}

	/**
	 * Every key except desc is read with getString or getInt, so a missing key throws
	 * JSONException and aborts construction. desc uses optString, so an absent desc becomes "".
	 */
	public Goods(JSONObject jsonGoods) throws JSONException {
		setId(jsonGoods.getString("id"));
		setName(jsonGoods.getString("productName"));
		setMainImgUrl(jsonGoods.getString("mainImgUrl"));
		setSize(jsonGoods.getString("_size"));
		// Stock comes from the "_number" key, and the price fields come from "_finalPrice" and
		// "_marketPrice".
		setStock(jsonGoods.getString("_number"));// 数量
		setWeiShanPrice(jsonGoods.getString("_finalPrice"));
		setMarketPrice(jsonGoods.getString("_marketPrice"));
		setSaleNum(jsonGoods.getInt("saleNum"));
		setOnSaleDate(jsonGoods.getString("onSaleDate"));
		setDesc(jsonGoods.optString("desc"));
		setClassNum(jsonGoods.getString("class"));
		// Only class "4" must also carry limitNum, startTime and endTime; for any other class
		// these three stay null.
		if (jsonGoods.getString("class").equals("4")) {
			setLimitNum(jsonGoods.getString("limitNum"));
			setStartTime(jsonGoods.getString("startTime"));
			setEndTime(jsonGoods.getString("endTime"));
		}
	}

	/**
	 * 用订单里的商品信息填充
	 * @param jsonGoods
	 * @return
	 * @throws org.json.JSONException
	 */
	public Goods subGoods(JSONObject jsonGoods) throws JSONException {
		// Reads productId and productImg, where the constructor reads id and mainImgUrl. It
		// returns this so the call can be chained on a new Goods(); every field not named here
		// keeps its earlier value.
		setId(jsonGoods.getString("productId"));
		setName(jsonGoods.getString("productName"));
		setMainImgUrl(jsonGoods.getString("productImg"));
		setSize(jsonGoods.getString("size"));
		return this;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId_() {
		return id_;
	}

	public void setId_(String idInOrder) {
		this.id_ = idInOrder;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMainImgUrl() {
		return mainImgUrl;
	}

	public void setMainImgUrl(String mainImgUrl) {
		this.mainImgUrl = mainImgUrl;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public int getSaleNum() {
		return saleNum;
	}

	public void setSaleNum(int saleNum) {
		this.saleNum = saleNum;
	}

	public String getOnSaleDate() {
		return onSaleDate;
	}

	public void setOnSaleDate(String onSaleDate) {
		this.onSaleDate = onSaleDate;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getWeiShanPrice() {
		return weiShanPrice;
	}

	public void setWeiShanPrice(String weiShanPrice) {
		this.weiShanPrice = weiShanPrice;
	}

	public GetOrdersFragment.OrderType getStatus() {
		return status;
	}

	public void setStatus(GetOrdersFragment.OrderType status) {
		this.status = status;
	}

	public ArrayList<AttrItem> getPrices() {
		return prices;
	}

	public void setPrices(ArrayList<AttrItem> prices) {
		this.prices = prices;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}

	public String getLimitNum() {
		return limitNum;
	}

	public void setLimitNum(String limitNum) {
		this.limitNum = limitNum;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getClassNum() {
		return classNum;
	}

	public void setClassNum(String classNum) {
		this.classNum = classNum;
	}
}
