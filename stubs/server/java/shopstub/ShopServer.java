// Stand-in for the shop's supplier server (Login.ashx, Orders.ashx, SendGoods.ashx, Refund.ashx,
// Express.json, the WeChat prepay pages) and the library's check-code pages (sendmassege.aspx,
// userlogin_and_regester.aspx), which can't be had here. It holds a small shop in
// memory and answers on loopback as the HTTP proxy of the JVM (http.proxyHost/http.proxyPort), and
// as its HTTPS proxy (https.proxyHost/https.proxyPort: a tunnel to a TLS server with a certificate
// for the shop's hosts, which the JVM trusts through javax.net.ssl.trustStore), so the app's fixed
// addresses reach it unchanged. For tests and local runs only.
package shopstub;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the app's supplier, payment and check-code requests from an in-memory shop that each
 * constructor seeds afresh, so nothing a run changes outlasts the object. It listens on loopback
 * as the JVM's HTTP proxy and, through a CONNECT tunnel with a certificate it makes and adds to
 * the trust store, as its HTTPS proxy. answer routes each request by path and aim to a handler
 * that reads and changes the shared suppliers and orders while holding the object's lock. The
 * getters let a test see what came in and what was handed out. Nothing leaves the machine: no
 * payment provider or message service is contacted.
 */
public class ShopServer {
	/** The secret of the accessKey, the same as com.velreren.os.AsyncTask.SIGN_KEY. */
	private static final String SIGN_KEY = "velreren-app-key";
	/** The WeChat app id the app registers (WebViewFragment) and the stand-in's merchant. */
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	public static final String WX_PARTNER_ID = "1900000109";
	private static final String WX_PAY_KEY = "shopstub-pay-key";
	private static final String IMG_HOST = "http://webapi.shop.example";
	// a 16x16 light grey PNG, the answer to every image address
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR42mO4SyJgGNUwqmH4agAAdomXHx+VErsAAAAASUVORK5CYII=");

	// products: id, name, size, price; the first four are the fruit supplier's, the rest the tea one's
	private static final String[][] PRODUCTS = { { "1001", "红富士苹果", "5斤装", "39.90" },
			{ "1002", "赣南脐橙", "10斤装", "59.00" }, { "1003", "海南香蕉", "3斤装", "19.80" },
			{ "1004", "猕猴桃", "12个装", "45.00" }, { "2001", "西湖龙井", "250g", "168.00" },
			{ "2002", "安溪铁观音", "500g", "128.00" } };
	// recipients: linkman, phone, province, city, area, address
	private static final String[][] RECIPIENTS = { { "张伟", "13911112222", "广东省", "深圳市", "南山区", "科技园南路18号" },
			{ "李娜", "13622223333", "浙江省", "杭州市", "西湖区", "文三路90号" },
			{ "王芳", "13733334444", "北京市", "北京市", "朝阳区", "建国路88号" } };
	private static final String[][] EXPRESSES = { { "shunfeng", "顺丰速运" }, { "yuantong", "圆通速递" },
			{ "zhongtong", "中通快递" }, { "shentong", "申通快递" }, { "yunda", "韵达快递" }, { "ems", "EMS" },
			{ "tiantian", "天天快递" }, { "huitongkuaidi", "百世汇通" }, { "youzhengguonei", "邮政包裹" },
			{ "debangwuliu", "德邦物流" } };

	public static class Supplier {
		public final String id, phone, pwd, name, headPortrait;// pwd: MD5 of the password, upper-case hex, as the app sends it
		public volatile String equipCode;// the last login's equipCode

		Supplier(String id, String phone, String pwd, String name, String headPortrait) {
			this.id = id;
			this.phone = phone;
			this.pwd = pwd;
			this.name = name;
			this.headPortrait = headPortrait;
		}
	}

	public static class Line {
		public final String ordersDetailId, productId, productName, pattrSize, titleImg;
		public final int buyNumber;
		public final double discountPrice;
		public volatile int status;// GetOrdersFragment.OrderType codes
		public final String returnReason, returnDesc;

		Line(String ordersDetailId, String[] product, int buyNumber, int status, String returnReason, String returnDesc) {
			this.ordersDetailId = ordersDetailId;
			this.productId = product[0];
			this.productName = product[1];
			this.pattrSize = product[2];
			this.discountPrice = Double.parseDouble(product[3]);
			this.titleImg = IMG_HOST + "/Upload/product/" + product[0] + ".jpg";
			this.buyNumber = buyNumber;
			this.status = status;
			this.returnReason = returnReason;
			this.returnDesc = returnDesc;
		}
	}

	public static class Order {
		public final String orderId, ordersSupplierId, supplierId, createTime, payType, invType, invTitle;
		public final String linkman, phone, province, city, area, address;
		public volatile String expressCode = "", expressNo = "";
		public final List<Line> lines = new ArrayList<Line>();

		Order(String orderId, String ordersSupplierId, String supplierId, String createTime, String payType,
				String invType, String invTitle, String[] recipient) {
			this.orderId = orderId;
			this.ordersSupplierId = ordersSupplierId;
			this.supplierId = supplierId;
			this.createTime = createTime;
			this.payType = payType;
			this.invType = invType;
			this.invTitle = invTitle;
			this.linkman = recipient[0];
			this.phone = recipient[1];
			this.province = recipient[2];
			this.city = recipient[3];
			this.area = recipient[4];
			this.address = recipient[5];
		}

		/** The order's status as the app shows it: that of its first line, -1 (no goods) without lines. */
		public int status() {
			return lines.isEmpty() ? -1 : lines.get(0).status;
		}
	}

	private final MockWebServer server = new MockWebServer();
	private final MockWebServer tls = new MockWebServer();
	private final List<Supplier> suppliers = new ArrayList<Supplier>();
	private final List<Order> orders = new ArrayList<Order>();
	private final Map<String, String> prepays = new LinkedHashMap<String, String>();// prepayid -> order_no
	private final List<Map<String, String>> orderListRequests = new ArrayList<Map<String, String>>();
	private final List<String> plainRequests = new ArrayList<String>();
	private final Map<String, String> checkCodes = new HashMap<String, String>();// phone or email -> code sent
	private int seq;

	public ShopServer() {
		seed();
	}

	/** Starts on loopback and makes it the JVM's HTTP and HTTPS proxy. */
	public void start() throws IOException {
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				return answer(request);
			}
		});
		server.start(InetAddress.getByName("127.0.0.1"), 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));

		// HTTPS: each connection opens with a CONNECT, answered before TLS begins
		try {
			tls.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate()).build().sslSocketFactory(), true);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		tls.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				return "CONNECT".equals(request.getMethod())
						? new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END) : answer(request);
			}

			@Override
			public MockResponse peek() {
				return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
			}
		});
		tls.start(InetAddress.getByName("127.0.0.1"), 0);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tls.getPort()));
	}

	public void shutdown() throws IOException {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		server.shutdown();
		tls.shutdown();
	}

	/** The shop's HTTPS hosts, the names the certificate holds. */
	private static final String[] TLS_HOSTS = { "webapi.supplier-shop.example", "webadmin.supplier-shop.example",
			"supplier-shop.example", "webapi.shop.example", "api.vendor.example", "app.example", "webapi.app.example",
			"checkcode.example", "app-server.example", "velreren.com.cn" };

	/**
	 * One key and certificate for the JVM's life, made on the first start and kept in a key store
	 * that is also the JVM's trust store (javax.net.ssl.trustStore), so every client trusts it.
	 */
	private static HeldCertificate certificate() throws IOException, GeneralSecurityException {
		char[] password = "shopstub".toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		String path = System.getProperty("javax.net.ssl.trustStore");
		if (path != null) {
			try (InputStream in = new FileInputStream(path)) {
				store.load(in, password);
			}
			X509Certificate cert = (X509Certificate) store.getCertificate("shop");
			return new HeldCertificate(new KeyPair(cert.getPublicKey(), (PrivateKey) store.getKey("shop", password)), cert);
		}
		HeldCertificate.Builder builder = new HeldCertificate.Builder().commonName("shop stand-in");
		for (String host : TLS_HOSTS)
			builder.addSubjectAlternativeName(host);
		HeldCertificate held = builder.build();
		store.load(null, password);
		store.setKeyEntry("shop", held.keyPair().getPrivate(), password, new Certificate[] { held.certificate() });
		File file = File.createTempFile("shopstub", ".p12");
		file.deleteOnExit();
		try (OutputStream out = new FileOutputStream(file)) {
			store.store(out, password);
		}
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		System.setProperty("javax.net.ssl.trustStorePassword", "shopstub");
		System.setProperty("javax.net.ssl.trustStore", file.getPath());
		return held;
	}

	public int getPort() {
		return server.getPort();
	}

	public synchronized Supplier findSupplier(String phone) {
		for (Supplier s : suppliers)
			if (s.phone.equals(phone))
				return s;
		return null;
	}

	/** A supplier's orders, newest first. */
	public synchronized List<Order> ordersOf(String supplierId) {
		List<Order> list = new ArrayList<Order>();
		for (Order o : orders)
			if (o.supplierId.equals(supplierId))
				list.add(o);
		Collections.sort(list, NEWEST_FIRST);
		return list;
	}

	/** The check code last sent to a phone number or email address, or null. */
	public synchronized String getCheckCode(String to) {
		return checkCodes.get(to);
	}

	/** The prepay ids handed out, each with the order_no it was asked for. */
	public synchronized Map<String, String> getPrepays() {
		return new LinkedHashMap<String, String>(prepays);
	}

	/** The paths of the requests, images aside, that came over plain HTTP, in order. */
	public synchronized List<String> getPlainRequests() {
		return new ArrayList<String>(plainRequests);
	}

	/** The params of each orderList request received, in order. */
	public synchronized List<Map<String, String>> getOrderListRequests() {
		return new ArrayList<Map<String, String>>(orderListRequests);
	}

	// ---- seed: what a fresh start holds ----

	private void seed() {
		Supplier fruit = addSupplier("101", "13800138001", "123456", "鲜果坊");
		Supplier tea = addSupplier("102", "13800138002", "888888", "茶香阁");
		addSupplier("103", "13800138003", "abc123", "新开小铺");// no orders
		// 26 orders to ship, one a day from 2016-03-01: more than a page of 24
		for (int i = 0; i < 26; i++) {
			Order o = addOrder(fruit, String.format("2016-03-%02d %02d:%02d:00", i + 1, 9 + i % 10, i * 7 % 60));
			addLine(o, i % 4, 1 + i % 3, 1, "", "");
			if (i % 5 == 0)
				addLine(o, (i + 1) % 4, 1, 1, "", "");
		}
		// one order in each other status, from 2016-02-01 on
		int[] statuses = { 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, -1 };
		for (int i = 0; i < statuses.length; i++) {
			int s = statuses[i];
			Order o = addOrder(fruit, String.format("2016-02-%02d 15:30:00", i + 1));
			boolean returned = s >= 4 && s <= 11 && s != 8;
			addLine(o, i % 4, 1 + i % 2, s, returned ? "商品破损" : "", returned ? "收到时外包装破损，压坏了几个" : "");
			if (s >= 2 && s <= 11)
				ship(o, EXPRESSES[i % EXPRESSES.length][0]);
		}
		// a second return request, in an order whose other line has arrived
		Order o = addOrder(fruit, "2016-02-20 11:05:00");
		addLine(o, 1, 1, 4, "发错货", "买的是10斤装，收到的是5斤装");
		addLine(o, 2, 2, 3, "", "");
		ship(o, "yuantong");

		o = addOrder(tea, "2016-03-10 10:00:00");
		addLine(o, 4, 1, 1, "", "");
		o = addOrder(tea, "2016-03-02 16:20:00");
		addLine(o, 5, 2, 8, "", "");
		ship(o, "ems");
		o = addOrder(tea, "2016-03-05 09:45:00");
		addLine(o, 4, 1, 4, "不想要了", "七天无理由退货");
		ship(o, "shunfeng");
	}

	private Supplier addSupplier(String id, String phone, String password, String name) {
		Supplier s = new Supplier(id, phone, md5(password), name, IMG_HOST + "/Upload/head/" + id + ".jpg");
		suppliers.add(s);
		return s;
	}

	private Order addOrder(Supplier s, String createTime) {
		seq++;
		String orderId = createTime.substring(0, 10).replace("-", "") + String.format("%04d", seq);
		boolean inv = seq % 3 == 0;
		Order o = new Order(orderId, String.valueOf(5000 + seq), s.id, createTime, seq % 2 == 0 ? "支付宝" : "微信支付",
				inv ? "普通发票" : "", inv ? (seq % 2 == 0 ? "个人" : "深圳市某某科技有限公司") : "",
				RECIPIENTS[seq % RECIPIENTS.length]);
		orders.add(o);
		return o;
	}

	private void addLine(Order o, int product, int number, int status, String reason, String desc) {
		seq++;
		String[] p = PRODUCTS[o.supplierId.equals("102") ? product : product % 4];
		o.lines.add(new Line(String.valueOf(8000 + seq), p, number, status, reason, desc));
	}

	private void ship(Order o, String expressCode) {
		o.expressCode = expressCode;
		o.expressNo = String.valueOf(3100000000L + Long.parseLong(o.ordersSupplierId));
	}

	// ---- requests ----

	private synchronized MockResponse answer(RecordedRequest request) {
		// through a proxy the request line holds the full address: "GET http://host/path?query HTTP/1.1";
		// through the HTTPS tunnel only the path: "GET /path?query HTTP/1.1"
		String target = request.getRequestLine().split(" ")[1];
		if (target.startsWith("http://"))
			target = target.substring(target.indexOf('/', 7));
		String path = target, query = "";
		int q = target.indexOf('?');
		if (q >= 0) {
			path = target.substring(0, q);
			query = target.substring(q + 1);
		}
		Map<String, String> p = new HashMap<String, String>();
		parseForm(query, p);
		parseForm(request.getBody().readUtf8(), p);

		if (path.endsWith(".jpg"))
			return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(PNG));
		if (request.getHandshake() == null)
			plainRequests.add(path);
		try {
			JSONObject json;
			if (path.endsWith("/Api/JsonData/Express.json")) {
				JSONArray list = new JSONArray();
				for (String[] e : EXPRESSES)
					list.put(new JSONObject().put("expressCode", e[0]).put("expressName", e[1]));
				return json(list.toString());
			} else if (path.endsWith("/Api/Supplier/Login.ashx") && "login".equals(p.get("aim"))) {
				json = login(p);
			} else if (path.endsWith("/Api/Supplier/Orders.ashx") && "orderList".equals(p.get("aim"))) {
				json = orderList(p);
			} else if (path.endsWith("/Api/Supplier/Orders.ashx") && "orderDetail".equals(p.get("aim"))) {
				json = orderDetail(p);
			} else if (path.endsWith("/Api/Supplier/SendGoods.ashx") || path.endsWith("/Api/Supplier/Refund.ashx")) {
				json = handleLine(path, p);
			} else if (path.endsWith("/MDWeixinPay/apppayment.aspx") || path.endsWith("/weixinpay/upgrade.aspx")) {
				json = prepay(path.endsWith("upgrade.aspx"), p.get("order_no"));
			} else if (path.endsWith("/JSON/sendmassege.aspx")) {
				json = checkCode(str(p, "number"), str(p, "number").matches("1\\d{10}"));
			} else if (path.endsWith("/JSON/userlogin_and_regester.aspx") && "email".equals(p.get("action"))) {
				json = checkCode(str(p, "em"), str(p, "em").matches("[^@\\s]+@[^@\\s]+\\.[a-z]+"));
			} else {
				return new MockResponse().setResponseCode(404).setBody("Not Found");
			}
			return json(json.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static MockResponse json(String body) {
		return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
	}

	private static JSONObject fail(String msg) throws JSONException {
		return new JSONObject().put("status", false).put("errormsg", msg);
	}

	private static JSONObject ok(String msg) throws JSONException {
		return new JSONObject().put("status", true).put("errormsg", msg);
	}

	private JSONObject login(Map<String, String> p) throws JSONException {
		String phone = str(p, "phone"), pwd = str(p, "pwd");
		if (!signOK(p, "phone", phone, "pwd", pwd))
			return fail("签名错误");
		Supplier s = findSupplier(phone);
		if (s == null || !s.pwd.equals(pwd))
			return fail("手机号或密码错误");
		s.equipCode = str(p, "equipCode");
		return ok("登录成功").put("userId", s.id).put("phone", s.phone).put("name", s.name)
				.put("headPortrait", s.headPortrait);
	}

	private Order findOrder(String orderId) {
		for (Order o : orders)
			if (o.orderId.equals(orderId))
				return o;
		return null;
	}

	private Supplier supplierById(String id) {
		for (Supplier s : suppliers)
			if (s.id.equals(id))
				return s;
		return null;
	}

	private JSONObject orderList(Map<String, String> p) throws JSONException {
		orderListRequests.add(p);
		String userId = str(p, "userId");
		if (!signOK(p, "userId", userId))
			return fail("签名错误");
		if (supplierById(userId) == null)
			return fail("用户不存在");
		List<Integer> wanted = tab(str(p, "orderType"));
		String key = str(p, "key").trim();
		Date start, end;
		try {
			start = day(str(p, "startTime"));
			end = day(str(p, "endTime"));
		} catch (ParseException e) {
			return fail("日期格式不正确");
		}
		if (end != null)
			end = new Date(end.getTime() + 24L * 3600 * 1000);// the end day is included
		int pageSize = number(str(p, "pageSize"), 24), pageIndex = number(str(p, "pageIndex"), 1);

		List<Order> found = new ArrayList<Order>();
		for (Order o : ordersOf(userId)) {
			Date created = time(o.createTime);
			if ((wanted == null || hasStatus(o, wanted)) && (key.length() == 0 || matches(o, key))
					&& (start == null || !created.before(start)) && (end == null || created.before(end)))
				found.add(o);
		}
		JSONArray data = new JSONArray();
		for (int i = (pageIndex - 1) * pageSize; i >= 0 && i < found.size() && i < pageIndex * pageSize; i++)
			data.put(toJson(found.get(i)));
		return ok("").put("total", found.size()).put("data", data);
	}

	/**
	 * The line statuses (GetOrdersFragment.OrderType) of each list tab (OrderTypeOut, sent as
	 * orderType); null for all.
	 */
	private static List<Integer> tab(String orderType) {
		if (orderType.equals("1"))
			return Arrays.asList(0);// 未付款
		if (orderType.equals("2"))
			return Arrays.asList(1);// 待发货
		if (orderType.equals("3"))
			return Arrays.asList(2, 3);// 待签收, 已到货
		if (orderType.equals("4"))
			return Arrays.asList(8, 6);// 已完成, 退货被拒
		if (orderType.equals("5"))
			return Arrays.asList(4);// 申请退货
		if (orderType.equals("6"))
			return Arrays.asList(5, 9, 10, 11);// 退货中: 待退款
		if (orderType.equals("7"))
			return Arrays.asList(7, 12);// 退货成功, 已退款
		return null;
	}

	private static boolean hasStatus(Order o, List<Integer> wanted) {
		for (Line l : o.lines)
			if (wanted.contains(l.status))
				return true;
		return false;
	}

	/** The keyword is looked for in the order number, goods names, recipient and phone. */
	private static boolean matches(Order o, String key) {
		if (o.orderId.contains(key) || o.linkman.contains(key) || o.phone.contains(key))
			return true;
		for (Line l : o.lines)
			if (l.productName.contains(key))
				return true;
		return false;
	}

	private JSONObject orderDetail(Map<String, String> p) throws JSONException {
		String userId = str(p, "userId"), orderId = str(p, "orderId");
		if (!signOK(p, "userId", userId, "orderId", orderId))
			return fail("签名错误");
		Order o = findOrder(orderId);
		if (o == null || !o.supplierId.equals(userId))
			return fail("订单不存在");
		return ok("").put("data", toJson(o));
	}

	/** send / agree / disagree (SendGoods.ashx), refund / refundNoGoods (Refund.ashx). */
	private JSONObject handleLine(String path, Map<String, String> p) throws JSONException {
		String aim = str(p, "aim"), userId = str(p, "userId");
		Supplier s = supplierById(userId);
		if (path.endsWith("/SendGoods.ashx") && aim.equals("send")) {
			String id = str(p, "orderSupplierId");
			if (!signOK(p, "userId", userId, "orderSupplierId", id))
				return fail("签名错误");
			Order o = null;
			for (Order each : orders)
				if (each.ordersSupplierId.equals(id) && each.supplierId.equals(userId))
					o = each;
			if (s == null || o == null)
				return fail("订单不存在");
			if (!hasStatus(o, Arrays.asList(1)))
				return fail("该订单没有待发货的商品");
			if (expressName(str(p, "expressCode")) == null)
				return fail("请选择物流公司");
			if (str(p, "expressNo").trim().length() == 0)
				return fail("请填写物流单号");
			o.expressCode = str(p, "expressCode");
			o.expressNo = str(p, "expressNo").trim();
			for (Line l : o.lines)
				if (l.status == 1)
					l.status = 2;
			return ok("发货成功");
		}
		String detailId = str(p, "detailId");
		boolean refund = path.endsWith("/Refund.ashx");
		if (refund ? !signOK(p, "detailId", detailId, "userId", userId, "pwd", str(p, "pwd"))
				: !signOK(p, "userId", userId, "detailId", detailId))
			return fail("签名错误");
		Order o = null;
		Line l = null;
		for (Order each : orders)
			for (Line line : each.lines)
				if (line.ordersDetailId.equals(detailId)) {
					o = each;
					l = line;
				}
		if (s == null || o == null || !o.supplierId.equals(userId))
			return fail("订单不存在");
		if (refund && !s.pwd.equals(str(p, "pwd")))
			return fail("密码错误");
		if (refund && !l.productId.equals(str(p, "productId")))
			return fail("商品不符");
		if (!refund && (aim.equals("agree") || aim.equals("disagree"))) {
			if (l.status != 4)
				return fail("该商品不在申请退货中");
			l.status = aim.equals("agree") ? 5 : 6;
		} else if (refund && aim.equals("refund")) {
			if (!Arrays.asList(5, 9, 10, 11).contains(l.status))
				return fail("该商品不能退款");
			l.status = 7;
		} else if (refund && aim.equals("refundNoGoods")) {
			if (l.status != 1)
				return fail("该商品不是待发货状态");
			l.status = 12;
		} else {
			return fail("未知操作");
		}
		return ok("操作成功");
	}

	private JSONObject prepay(boolean upgrade, String orderNo) throws JSONException {
		if (orderNo == null || orderNo.length() == 0)
			return fail("缺少订单号");
		// an order is paid only while it is unpaid; an upgrade fee has no order here
		if (!upgrade) {
			Order o = findOrder(orderNo);
			if (o == null || !hasStatus(o, Arrays.asList(0)))
				return fail("订单不存在或已支付");
		}
		// The prepay id comes from a local counter, and the sign uses the fixed local pay key, so
		// no order is placed with WeChat Pay, which issues real prepay ids; an id made here
		// therefore means nothing to WeChat.
		String prepayId = "wx" + String.format("%018d", prepays.size() + 1);
		String nonce = md5(prepayId).substring(0, 16).toLowerCase(Locale.ROOT);
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		String sign = md5("appid=" + WX_APP_ID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + WX_PARTNER_ID
				+ "&prepayid=" + prepayId + "&timestamp=" + timestamp + "&key=" + WX_PAY_KEY);
		prepays.put(prepayId, orderNo);
		return ok("").put("data", new JSONObject().put("appid", WX_APP_ID).put("noncestr", nonce)
				.put("partnerid", WX_PARTNER_ID).put("prepayid", prepayId).put("sign", sign).put("timestamp", timestamp));
	}

	/** A check-code page's answer, {"infor": {"succesed", "code", "msg"}}: a new 4-digit code for a valid address. */
	private JSONObject checkCode(String to, boolean valid) throws JSONException {
		JSONObject infor = new JSONObject().put("succesed", valid).put("msg", valid ? "发送成功" : "号码不正确");
		if (valid) {
			// The code is not sent by SMS or mail, as a real check-code page would send it; it is
			// only stored for getCheckCode and returned in the answer. It is 1000 plus the shared
			// seq counter, so it has four digits only while seq stays below 9000.
			String code = String.valueOf(1000 + ++seq);
			checkCodes.put(to, code);
			infor.put("code", code);
		}
		return new JSONObject().put("infor", infor);
	}

	/** An order as Order.update reads it (list item and detail data alike). */
	private JSONObject toJson(Order o) throws JSONException {
		double sum = 0;
		JSONArray lines = new JSONArray();
		for (Line l : o.lines) {
			sum += l.discountPrice * l.buyNumber;
			lines.put(new JSONObject().put("ordersDetailId", l.ordersDetailId).put("productId", l.productId)
					.put("productName", l.productName).put("pattrSize", l.pattrSize).put("titleImg", l.titleImg)
					.put("ordersDetailStatus", l.status).put("buyNumber", l.buyNumber)
					.put("discountPrice", l.discountPrice).put("returnReason", l.returnReason)
					.put("returnDesc", l.returnDesc));
		}
		String expressName = expressName(o.expressCode);
		return new JSONObject().put("orderId", o.orderId).put("ordersSupplierId", o.ordersSupplierId)
				.put("ordersStatus", o.status()).put("sumPrice", String.format(Locale.US, "%.2f", sum))
				.put("createTime", o.createTime).put("payType", o.payType).put("invType", o.invType)
				.put("invTitle", o.invTitle).put("linkman", o.linkman).put("phone", o.phone)
				.put("province", o.province).put("city", o.city).put("area", o.area).put("address", o.address)
				.put("expressName", expressName == null ? "" : expressName).put("expressNo", o.expressNo)
				.put("ordersDetail", lines);
	}

	private static String expressName(String code) {
		for (String[] e : EXPRESSES)
			if (e[0].equals(code))
				return e[1];
		return null;
	}

	// ---- helpers ----

	/** accessKey = lower-case MD5 hex of "k1=v1&k2=v2&...&key=" + SIGN_KEY, pairs in the app's order. */
	private static boolean signOK(Map<String, String> p, String... pairs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < pairs.length; i += 2)
			sb.append(pairs[i]).append('=').append(pairs[i + 1]).append('&');
		sb.append("key=").append(SIGN_KEY);
		return md5(sb.toString()).toLowerCase(Locale.ROOT).equals(p.get("accessKey"));
	}

	/** MD5 of the UTF-8 bytes, upper-case hex, as com.velreren.utils.MD5Util makes it. */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest)
				sb.append(String.format("%02X", b & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.length() == 0)
			return;
		try {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
				into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String str(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	private static int number(String s, int fallback) {
		try {
			return Math.max(1, Integer.parseInt(s.trim()));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** "2016-3-5" or "2016-03-05" at 00:00; null when empty. */
	private static Date day(String s) throws ParseException {
		return s.trim().length() == 0 ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(s.trim());
	}

	private static Date time(String createTime) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(createTime);
		} catch (ParseException e) {
			throw new IllegalStateException(e);
		}
	}

	private static final Comparator<Order> NEWEST_FIRST = new Comparator<Order>() {
		@Override
		public int compare(Order a, Order b) {
			int c = b.createTime.compareTo(a.createTime);
			return c != 0 ? c : b.orderId.compareTo(a.orderId);
		}
	};
}
