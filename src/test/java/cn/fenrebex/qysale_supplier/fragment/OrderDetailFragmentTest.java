/*
 * Drives the order detail screen under Robolectric against the Shop rule's server. Each test picks
 * an order of supplier "101" by status and opens it through open(), which fetches that order with
 * the list's own request and starts OldModulesActivity on it. The test then clicks buttons, waits
 * for the reloaded list and asserts on the server's order objects directly. The activity and
 * detail fields are replaced by every open(), so the view helpers always read the screen opened
 * last. logIn resets the static user and toast before each test.
 */
package cn.fenrebex.qysale_supplier.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenrebex.qysale_supplier.OldModulesActivity;
import cn.fenrebex.qysale_supplier.R;
import cn.fenrebex.qysale_supplier.Shop;
import cn.fenrebex.qysale_supplier.model.Express;
import cn.fenrebex.qysale_supplier.model.Order;
import cn.fenrebex.qysale_supplier.model.ResourceMaker;
import cn.fenrebex.qysale_supplier.model.User;
import cn.fenrebex.qysale_supplier.tools.TShow;
import cn.fenrebex.qysale_supplier.utils.Const;

import com.velreren.data.tools.OkHttpTools;
import com.velreren.os.AsyncTask;
import com.velreren.utils.MD5Util;
import com.zbar.lib.CaptureActivity;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import shopstub.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A8 to A13: the order detail, shipping, returns and refunds, against the shop server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailFragmentTest
{
	/**
	 * The tests read orders from this rule's server and assert on its state after each action; the
	 * server's orders are what the screen is expected to show.
	 */
	@Rule
	public Shop shop = new Shop();

	/**
	 * Both fields are set only by open(), so text(), row() and status() need an order opened
	 * first.
	 */
	private OldModulesActivity activity;
	private OrderDetailFragment detail;

	/**
	 * Runs before every test, and the refund tests rely on it: the server compares the MD5 kept
	 * here with the supplier's password, so changing this value changes which requests succeed.
	 */
	@Before
	public void logIn() throws Exception
	{
		// the user as LoginTask keeps it: the id and the MD5 of the password it sent
		User user = new User();
		user.setId("101");
		user.setPassword(MD5Util.getMD5String("123456"));
		Const.setUser(user);
		// TShow keeps its toast in a static field that outlives a test; setting it to null by
		// reflection starts every test without one.
		Field toast = TShow.class.getDeclaredField("toast");// kept from an earlier test
		toast.setAccessible(true);
		toast.set(null, null);
	}

	@Test
	public void detailShowsTheOrderItsExpressLinkAndGoods() throws Exception
	{
		// Takes the first order with both an express number and an invoice type, so the express
		// link and the invoice text can both be checked; if none has both, o stays null and open()
		// fails on it.
		ShopServer.Order o = null;
		for(ShopServer.Order each : shop.server.ordersOf("101"))
			if(o == null && each.expressNo.length() > 0 && each.invType.length() > 0)
				o = each;
		open(o);

		assertEquals(string(R.string.orderDetail), ((TextView) activity.getSupportActionBar().getCustomView()).getText().toString());
		assertEquals(o.orderId, text(R.id.tvOrderNo));
		assertEquals(o.createTime, text(R.id.tvCreateTime));
		// The header status and each goods row's tvLX are both expected to show OrderType's string
		// for the order's status code.
		String status = string(GetOrdersFragment.OrderType.type(o.status()).strId);
		assertEquals(status, text(R.id.tvStatus));
		assertEquals(o.payType, text(R.id.tvPayType));
		// The invoice text is label plus type, a newline, then label plus title; an order with no
		// invoice type shows the "nothing" string instead, as the button test checks.
		assertEquals(string(R.string.invType) + o.invType + "\n" + string(R.string.invTitle) + o.invTitle, text(R.id.tvInv));
		assertEquals(o.linkman, text(R.id.tvRecipients));
		assertEquals(o.phone, text(R.id.tvTel));
		// The address fields are joined with no separator, province first and street address last.
		assertEquals(o.province + o.city + o.area + o.address, text(R.id.tvAddress));
		ShopServer.Line line = o.lines.get(0);
		View row = row(0);
		assertEquals(line.productName, ((TextView) row.findViewById(R.id.tvName)).getText().toString());
		assertEquals(line.pattrSize, ((TextView) row.findViewById(R.id.tvSize)).getText().toString());
		// Price and count are joined by "x": a discount price of 12.5 with 2 bought reads
		// "12.5x2".
		assertEquals(line.discountPrice + "x" + line.buyNumber, ((TextView) row.findViewById(R.id.tvPriceNum)).getText().toString());
		assertEquals(status, ((TextView) row.findViewById(R.id.tvLX)).getText().toString());

		// The express link starts a view Intent whose URL ends with postid set to the order's
		// express number.
		activity.findViewById(R.id.expressInfo).performClick();
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertTrue(link.getDataString(), link.getDataString().endsWith("&postid=" + o.expressNo));
	}

	@Test
	public void shipPicksTheCompanyScansTheNumberAndDelivers() throws Exception
	{
		// Status 1 is the only status whose orders show the delivery form.
		ShopServer.Order o = first(1);
		open(o);

		// The company field starts a picker for a result; the picker is OldModulesActivity again,
		// with etBankName as its fragment id, so it is built from that Intent.
		activity.findViewById(R.id.etBankName).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(R.id.etBankName, pick.getIntExtra(OldModulesActivity.FRAGMENT_ID, 0));
		OldModulesActivity picker = Robolectric.buildActivity(OldModulesActivity.class, pick).setup().get();
		assertEquals(string(R.string.expressLink), ((TextView) picker.getSupportActionBar().getCustomView()).getText().toString());
		ListView list = (ListView) picker.findViewById(R.id.list_bank);
		// The express list loads in the background, so the test waits for an adapter before
		// counting the ten companies.
		Shop.waitFor(() -> list.getAdapter() != null);
		assertEquals(10, list.getAdapter().getCount());
		EditText search = (EditText) picker.findViewById(R.id.etSearch);
		// A search that matches one company leaves one row and shows the clear button; clearing
		// empties the box and brings back all ten rows.
		search.setText("圆通");
		picker.findViewById(R.id.tvSearch).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, picker.findViewById(R.id.ibClear).getVisibility());
		picker.findViewById(R.id.ibClear).performClick();
		assertEquals("", search.getText().toString());
		assertEquals(10, list.getAdapter().getCount());
		search.setText("圆通");
		picker.findViewById(R.id.tvSearch).performClick();
		// Picking a row sets the picker's result and finishes it; Robolectric does not route that
		// result, so the test hands it to the detail activity itself.
		list.performItemClick(null, 0, 0);
		assertTrue(picker.isFinishing());
		shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("圆通速递", text(R.id.etBankName));

		// The scanner's content view holds an EditText and a button as its first two children;
		// typing a code and clicking returns it as the scan result.
		activity.findViewById(R.id.ivCamera).performClick();
		Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("YT9876543210");
		form.getChildAt(1).performClick();
		shadowOf(activity).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		assertEquals("YT9876543210", text(R.id.etBankAcc));

		// Delivery waits for the refresh to end and for the first row to read wait_sign, because
		// the toast alone can show before the reload does.
		activity.findViewById(R.id.tvDelivery).performClick();
		Shop.waitFor(() -> !detail.getPullToRefreshListView().isRefreshing() && status(0).equals(string(R.string.wait_sign)));
		assertEquals(string(R.string.deliverySuccess), ShadowToast.getTextOfLatestToast());
		assertEquals(2, o.status());
		// The chosen company's code is sent and stored, not its displayed name.
		assertEquals("yuantong", o.expressCode);
		assertEquals("YT9876543210", o.expressNo);
		assertEquals(string(R.string.wait_sign), text(R.id.tvStatus));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.expressInfo).getVisibility());
		assertNull(activity.findViewById(R.id.tvDelivery));// the form is gone with nothing left to ship
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void agreeToAReturn() throws Exception
	{
		// Status 4 lines show agree; agree acts without the confirm dialog that refuse needs, and
		// moves the line to status 5.
		ShopServer.Order o = first(4);
		open(o);
		row(0).findViewById(R.id.agreeTH).performClick();
		await(R.string.agree_return, R.string.agree_return_success);
		assertEquals(5, o.lines.get(0).status);
	}

	@Test
	public void refuseAReturn() throws Exception
	{
		// Refusing a return asks to confirm and moves the line to status 6.
		ShopServer.Order o = first(4);
		open(o);
		confirm(row(0).findViewById(R.id.refuseTH));
		await(R.string.disagree_return, R.string.disagree_return_success);
		assertEquals(6, o.lines.get(0).status);
	}

	@Test
	public void refundWithoutGoods() throws Exception
	{
		// On a status 1 order the refuseTH button refunds unsent goods, and the line ends in
		// status 12.
		ShopServer.Order o = first(1);
		open(o);
		confirm(row(0).findViewById(R.id.refuseTH));
		await(R.string.agree_returnMN, R.string.agree_refundNo_success);
		assertEquals(12, o.lines.get(0).status);
	}

	/**
	 * The buttons of a goods row by its status (agree and refuse a return, refund it, refund unsent
	 * goods); the delivery form while there are goods to ship; "none" for no invoice; the express
	 * link only with an express.
	 */
	@Test
	public void buttonsFormInvoiceAndLinkFollowTheOrder() throws Exception
	{
		// first(s) throws unless the server holds an order in every one of these statuses, so each
		// status from -1 to 12 must exist for supplier "101".
		for(int s : new int[] { -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 })
		{
			ShopServer.Order o = first(s);
			open(o);
			if(o.invType.isEmpty())
				assertEquals(string(R.string.nothing), text(R.id.tvInv));
			assertEquals("status " + s, o.expressNo.isEmpty() ? View.GONE : View.VISIBLE,
					activity.findViewById(R.id.expressInfo).getVisibility());
			View row = row(0);
			String refuse = ((TextView) row.findViewById(R.id.refuseTH)).getText().toString();
			int agree = row.findViewById(R.id.agreeTH).getVisibility(), buttons = row.findViewById(R.id.llayoutTH).getVisibility();
			// The table of row buttons: 4 shows agree and refuse; 1 shows only the unsent refund;
			// 5 and 9 to 11 show only the refund; the rest hide the whole button row. For s = 9
			// agree is INVISIBLE and refuse reads agree_returnMN.
			if(s == 4)
				assertTrue(agree == View.VISIBLE && refuse.equals(string(R.string.disagree_return)));
			else if(s == 1)
				assertTrue(agree == View.INVISIBLE && refuse.equals(string(R.string.agree_refundNo)));
			else if(s == 5 || s >= 9 && s <= 11)
				assertTrue(agree == View.INVISIBLE && refuse.equals(string(R.string.agree_returnMN)));
			else
				assertEquals("status " + s, View.GONE, buttons);
			// The button row is visible for exactly the statuses that have a button.
			if(s == 1 || s == 4 || s == 5 || s >= 9 && s <= 11)
				assertEquals("status " + s, View.VISIBLE, buttons);
			// The delivery form exists only for status 1, and is absent from the layout otherwise.
			assertEquals("status " + s, s == 1, activity.findViewById(R.id.tvDelivery) != null);
		}
	}

	/** Refuse on a returned line refunds it; cancel does nothing. */
	@Test
	public void confirmStartsTheTaskOfTheLineStatus() throws Exception
	{
		// Lines in statuses 5 and 9 to 11 all refund to status 7 through the same button.
		for(int s : new int[] { 5, 9, 10, 11 })
		{
			ShopServer.Order o = first(s);
			open(o);
			row(0).findViewById(R.id.refuseTH).performClick();
			// Cancel is clicked first; idling the looper runs anything it posted, and the line
			// must keep its status.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(s, o.lines.get(0).status);
			confirm(row(0).findViewById(R.id.refuseTH));
			await(R.string.return_success, R.string.refund_success);
			assertEquals(7, o.lines.get(0).status);
		}
		assertEquals(Collections.emptyList(), shop.server.getPlainRequests());// the password over HTTPS
	}

	/** The refund tasks send the kept password, and the server refuses a wrong one: its message, no change. */
	@Test
	public void refundWithAWrongPasswordShowsTheServersMessage() throws Exception
	{
		// Const.user(null) is the user logIn set; giving it a wrong MD5 makes the server refuse,
		// and its message is shown as the toast while the line stays in status 5.
		Const.user(null).setPassword(MD5Util.getMD5String("654321"));
		ShopServer.Order o = first(5);
		open(o);
		confirm(row(0).findViewById(R.id.refuseTH));
		Shop.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, o.lines.get(0).status);
	}

	/** Deliver asks for the company first, then for the number, and sends nothing until both are there. */
	@Test
	public void deliverNeedsTheCompanyAndTheNumber() throws Exception
	{
		// A number alone is not enough: with no company picked, delivery shows plsInputExpressName
		// and sends nothing.
		ShopServer.Order o = first(1);
		open(o);
		((EditText) activity.findViewById(R.id.etBankAcc)).setText("EMS123");
		activity.findViewById(R.id.tvDelivery).performClick();
		assertEquals(string(R.string.plsInputExpressName), ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.etBankName).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The company is picked by handing the activity the picker's result directly, an Express
		// built from code and name.
		Express ems = new Express(new JSONObject().put("expressCode", "ems").put("expressName", "EMS"));
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(ExpressFragment.SELECTED_ITEM, ems));
		((EditText) activity.findViewById(R.id.etBankAcc)).setText("");
		activity.findViewById(R.id.tvDelivery).performClick();
		assertEquals(string(R.string.plsInputExpressAcc), ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, o.status());
		assertEquals("", o.expressNo);
	}

	// ---- helpers ----

	/** The first of the supplier's orders, newest first, in this status. */
	private ShopServer.Order first(int status)
	{
		// Walks the supplier's orders in the server's order and returns the first match, so the
		// same order is picked on every run.
		for(ShopServer.Order o : shop.server.ordersOf("101"))
			if(o.status() == status)
				return o;
		throw new AssertionError("no order in status " + status);
	}

	/** Clicks the button and the positive button of the confirm dialog it shows. */
	private static void confirm(View button)
	{
		button.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog must carry the MakeSureDoThis message before its positive button is clicked.
		assertEquals(string(R.string.MakeSureDoThis), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Waits for the task's toast and the reloaded detail showing the first line's new status. */
	private void await(int statusId, int toastId) throws Exception
	{
		// All three conditions are needed together: the task's toast, the end of the reload, and
		// the first row's new status text.
		Shop.waitFor(() -> string(toastId).equals(ShadowToast.getTextOfLatestToast())
				&& !detail.getPullToRefreshListView().isRefreshing() && status(0).equals(string(statusId)));
	}

	private String status(int i)
	{
		ListView list = detail.getPullToRefreshListView().getRefreshableView();
		// Counts data rows only, without header and footer views; with 3 adapter items, one header
		// and one footer, status(1) is "".
		if(list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() <= i)
			return "";
		return ((TextView) row(i).findViewById(R.id.tvLX)).getText().toString();
	}

	/** Opens the order's detail as the list does, with the order as the list has it, and waits for the load. */
	private void open(ShopServer.Order o) throws Exception
	{
		// Builds the list's orderList request with the order id as key and a lowercased signature
		// of userId as accessKey, so the detail gets the order as the list parses it.
		ArrayList<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("aim", "orderList"));
		params.add(new BasicNameValuePair("userId", "101"));
		params.add(new BasicNameValuePair("key", o.orderId));
		params.add(new BasicNameValuePair("accessKey", AsyncTask.getSignString("userId", "101").toLowerCase()));
		Order order = ResourceMaker.parseOrders(new JSONObject(OkHttpTools.toString(
				"https://webapi.shop.example/Api/Supplier/Orders.ashx", params, 1))).get(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OldModulesActivity.class)
				.putExtra(OldModulesActivity.FRAGMENT_ID, R.id.orderItem).putExtra("order", order);
		// setup() runs create, start and resume, and the detail fragment sits in the container.
		activity = Robolectric.buildActivity(OldModulesActivity.class, intent).setup().get();
		detail = (OrderDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
		// Opening starts a reload of the detail; tests begin only after it ends.
		Shop.waitFor(() -> !detail.getPullToRefreshListView().isRefreshing());
	}

	private View row(int i)
	{
		ListView list = detail.getPullToRefreshListView().getRefreshableView();
		// Asks the adapter for the row past the header views and passes no view to reuse, so
		// clicks go through the adapter's own listeners.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private String text(int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String string(int id)
	{
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
