/*
 * Collects the server endpoints the app uses. The isTest constant picks between local test hosts
 * and production hosts, and each endpoint is a host plus a fixed path, fixed once when the class
 * loads.
 */
package cn.fenrebex.qysale_supplier.utils;

public class Urls {
	public static final boolean isTest = false;// 是否为测试环境
	public static final String BASE_HOST = "https://webapi.supplier-shop.example";
	public static final String BASE_HOST_REFUND = "https://webadmin.supplier-shop.example";// 生产环境
	public static final String BASE_WEB_HOST = "https://supplier-shop.example";
	/**
	 * Because isTest is a compile-time constant, only the chosen branch matters. Changing it moves
	 * ITF_HOST, ITF_HOST_REFUND and every endpoint built on them.
	 */
	public static final String ITF_HOST = isTest ? "http://192.168.1.153:1587/Api/Supplier"
			: "https://webapi.supplier-shop.example/Api/Supplier";

	public static final String ITF_HOST_REFUND = isTest ? "http://192.168.1.147:79/Api/Supplier"
			: "https://webadmin.supplier-shop.example/Api/Supplier";
	public static final String LOGIN_HOST = ITF_HOST + "/Login.ashx";

	public static final String ORDERLIST_HOST = ITF_HOST + "/Orders.ashx";// 订单列表

	public static final String ORDERHANDLE_HOST = ITF_HOST + "/SendGoods.ashx";// 订单处理
	/**
	 * Refunds go to the refund host rather than ITF_HOST, so they follow ITF_HOST_REFUND when
	 * isTest changes.
	 */
	public static final String REFUNDNOGOOD_HOST = ITF_HOST_REFUND
			+ "/Refund.ashx";// 退货
	public static final String IMG_HOST = BASE_HOST;// 图片前缀
	// 物流所配置码文件url
	public static final String EXPRESS_CODE = isTest ? ITF_HOST + "/../JsonData/Express.json"
			: BASE_HOST + "/Api/JsonData/Express.json";

	public static final String WV_COMMONT_ASPX = BASE_WEB_HOST + "/BeautyShop/";

	public static final String UPGRADE_WXPAY_URL = BASE_HOST
			+ "/weixinpay/upgrade.aspx";// 商家后台支付

	public static final String ORDER_WXPAY_URL = BASE_HOST
			+ "/MDWeixinPay/apppayment.aspx";// 订单微信支付url

	/**
	 * 获取商品预览链接
	 */
	public static String getGoodsPreviewUrl(final String id) {
		// For example, id "17" gives BASE_WEB_HOST followed by /pd.html?id=17; the id is appended
		// exactly as given.
		return BASE_WEB_HOST + "/pd" + ".html?id=" + id;
	}

	/**
	 * @param type
	 *            是物流代码
	 * @param postId
	 *            物流编号
	 */
	public static String getExpresssUrl(final String type, final String postId) {

		// Both arguments are appended as given into the query string of a third-party tracking
		// page, type first and then postid.
		return "http://m.kuaidi100.com/index_all.html?type=" + type
				+ "&postid=" + postId;
	}

}
