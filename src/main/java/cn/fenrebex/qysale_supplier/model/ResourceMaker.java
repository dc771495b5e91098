/*
 * Turns server JSON into lists of Order and Express, one model per array element, and stops with
 * JSONException at the first malformed entry.
 */
package cn.fenrebex.qysale_supplier.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds model lists from the server's JSON.
 */
public class ResourceMaker {

	/**
	 * Reads the orderList answer: its "data" array holds the orders of the page, each in the same
	 * shape as the orderDetail "data". A missing or null "data" gives an empty list.
	 */
	public static ArrayList<Order> parseOrders(JSONObject json) throws JSONException {
		ArrayList<Order> orders = new ArrayList<Order>();
		JSONArray data = json.optJSONArray("data");
		if (data != null) {
			for (int i = 0; i < data.length(); i++) {
				// Each order starts empty and is filled by update, so one bad item aborts the
				// whole page.
				Order order = new Order();
				order.update(data.getJSONObject(i));
				orders.add(order);
			}
		}
		return orders;
	}

	public static ArrayList<Express> parseExpress(JSONArray json) throws JSONException {
		// Takes the array itself, not a wrapping object; an empty array gives an empty list.
		ArrayList<Express> list = new ArrayList<Express>(json.length());
		for (int i = 0; i < json.length(); i++) {
			list.add(new Express(json.getJSONObject(i)));
		}
		return list;
	}
}
