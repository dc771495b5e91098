/*
 * Reads one express company's name and code from a JSON object, and fails with JSONException if
 * either key is missing.
 */
package cn.fenrebex.qysale_supplier.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An express company from Express.json; returned by ExpressFragment as an intent extra.
 */
public class Express implements Serializable {

	private static final long serialVersionUID = -2481735640162094417L;

	private String expressName;
	private String expressCode;// 发货时提交的物流代码

	public Express(JSONObject json) throws JSONException {
		// getString also turns a JSON number into text, so numeric codes are accepted.
		expressName = json.getString("expressName");
		expressCode = json.getString("expressCode");
	}

	public String getExpressName() {
		return expressName;
	}

	public String getExpressCode() {
		return expressCode;
	}

	/** The text ArrayAdapter shows in the list. */
	@Override
	public String toString() {
		return expressName;
	}
}
