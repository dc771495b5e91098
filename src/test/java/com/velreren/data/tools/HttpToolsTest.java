/*
 * Exercises HttpTools over two transports. The three-argument toString goes through OkHttp to the
 * fixed named addresses. The four-argument form, which takes a timeout, goes through Apache's
 * client to the Shop rule's server on loopback. Each request is signed with an accessKey,
 * AsyncTask.getSignString over chosen pairs, lowercased. The expected order counts come from the
 * server's own data. The second test checks how each transport fails and what getUrl records.
 */
package com.velreren.data.tools;

import cn.fenrebex.qysale_supplier.Shop;

import com.velreren.os.AsyncTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;

import shopstub.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** L2: HttpTools GET and POST (Apache on loopback, OkHttp through the proxy to the fixed addresses). */
@RunWith(RobolectricTestRunner.class)
public class HttpToolsTest
{
	@Rule
	public Shop shop = new Shop();

	/**
	 * Pairs the strings in order, so ("a", "1") becomes a=1; an odd count throws on the final,
	 * unpaired name.
	 */
	private static ArrayList<BasicNameValuePair> params(String... kv)
	{
		ArrayList<BasicNameValuePair> list = new ArrayList<>();
		for(int i = 0; i < kv.length; i += 2)
			list.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		return list;
	}

	private static String sign(String... kv)
	{
		return AsyncTask.getSignString(kv).toLowerCase();
	}

	@Test
	public void getAndPostCarryTheirParams() throws Exception
	{
		// The same md5 hash is both sent as pwd and included in the signature.
		String pwd = ShopServer.md5("123456");
		// The accessKey covers only phone and pwd, not aim.
		ArrayList<BasicNameValuePair> login = params("aim", "login", "phone", "13800138001", "pwd", pwd,
				"accessKey", sign("phone", "13800138001", "pwd", pwd));
		// OkHttp: POST as a form; GET keeps the url's own query and adds the params, encoded
		assertEquals("101", new JSONObject(HttpTools.toString(
				"http://webapi.supplier-shop.example/Api/Supplier/Login.ashx", login, HttpTools.METHOD_POST)).getString("userId"));
		// The url already holds aim=orderList; the GET must keep that and append the params.
		JSONObject apples = new JSONObject(HttpTools.toString("http://webapi.shop.example/Api/Supplier/Orders.ashx?aim=orderList",
				params("userId", "101", "key", "苹果", "accessKey", sign("userId", "101")), HttpTools.METHOD_GET));
		// Counts user 101's orders with at least one line whose product name contains the key,
		// which is the filter the server is asked to apply.
		int expected = 0;
		for(ShopServer.Order o : shop.server.ordersOf("101"))
			if(o.lines.stream().anyMatch(l -> l.productName.contains("苹果")))
				expected++;
		assertEquals(expected, apples.getInt("total"));

		// Apache's client, with a timeout: GET with the params as the query, POST as a form
		String base = "http://127.0.0.1:" + shop.server.getPort() + "/Api/Supplier/";
		// With no key, all 40 of user 101's orders are counted.
		assertEquals(40, new JSONObject(HttpTools.toString(base + "Orders.ashx", params("aim", "orderList", "userId", "101",
				"accessKey", sign("userId", "101")), HttpTools.METHOD_GET, 5000)).getInt("total"));
		// The key here ends in a space, yet the expected total is the same as without it.
		assertEquals(expected, new JSONObject(HttpTools.toString(base + "Orders.ashx", params("aim", "orderList", "userId", "101",
				"key", "苹果 ", "accessKey", sign("userId", "101")), HttpTools.METHOD_GET, 5000)).getInt("total"));
		assertEquals("101", new JSONObject(HttpTools.toString(base + "Login.ashx", login, HttpTools.METHOD_POST, 5000))
				.getString("userId"));
	}

	@Test
	public void aFailedAnswerIsAnErrorOrNullWithTheUrlKept() throws Exception
	{
		try
		{
			// Over OkHttp, a 404 is thrown as an IOException.
			HttpTools.toString("http://webapi.shop.example/nothing", null, HttpTools.METHOD_GET);
			fail("a 404 answer must throw");
		}
		catch(IOException expected)
		{
		}
		String url = "http://127.0.0.1:" + shop.server.getPort() + "/nothing";
		// Over Apache, the same 404 gives null rather than an exception, and getUrl keeps the full
		// url with its query.
		assertNull(HttpTools.toString(url, params("a", "1"), HttpTools.METHOD_GET, 5000));
		assertEquals(url + "?a=1", HttpTools.getUrl());
		// After getBytes with null params, getUrl yields the text "null".
		HttpTools.getBytes("http://127.0.0.1:" + shop.server.getPort() + "/Api/JsonData/Express.json", null, HttpTools.METHOD_GET);
		assertEquals("null", HttpTools.getUrl());
	}
}
