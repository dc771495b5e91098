/*
 * Exercises the web page screen: open() starts OldModulesActivity or WXPayEntryActivity with a URL
 * and idles the looper so the fragment loads it, fragment() finds the WebViewFragment by its class
 * name tag, and js() calls the page's "Pay" bridge by reflection as page JavaScript would. The
 * tests cover login cookies, back and close, the bridge calls appFunc, addBarButton, wxpay and
 * wxpayUpgrade, and scanning. logIn sets the static Const user, which each open() reads for its
 * cookies and which appFunc reads when deciding whether to ask for login.
 */
package cn.fenrebex.qysale_supplier.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenrebex.qysale_supplier.LoginActivity;
import cn.fenrebex.qysale_supplier.OldModulesActivity;
import cn.fenrebex.qysale_supplier.R;
import cn.fenrebex.qysale_supplier.Shop;
import cn.fenrebex.qysale_supplier.model.User;
import cn.fenrebex.qysale_supplier.utils.Const;
import cn.fenrebex.qysale_supplier.wxapi.WXPayEntryActivity;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zbar.lib.CaptureActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

import shopstub.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A17: the web page screen (WebViewFragment in OldModulesActivity and WXPayEntryActivity). */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest
{
	@Rule
	public Shop shop = new Shop();

	/**
	 * A page on the app's own site; pages of this host get the bridges, as the scan test shows for
	 * another host.
	 */
	public static final String PAGE = "https://app.example/BeautyShop/MyShop.aspx";

	/**
	 * WXPayEntryActivity is an OldModulesActivity, so one helper opens both; goodsItem selects the
	 * web fragment, and idling runs the load it posts.
	 */
	public static <T extends OldModulesActivity> T open(Class<T> c, String url)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), c)
				.putExtra(OldModulesActivity.FRAGMENT_ID, R.id.goodsItem).putExtra(WebViewFragment.URL, url);
		T activity = Robolectric.buildActivity(c, intent).setup().get();
		shadowOf(activity.getMainLooper()).idle();
		return activity;
	}

	static WebViewFragment fragment(Activity activity)
	{
		return (WebViewFragment) ((OldModulesActivity) activity).getSupportFragmentManager()
				.findFragmentByTag(WebViewFragment.class.getSimpleName());
	}

	/** Calls a page's JavaScript call as the WebView's bridge does: public, annotated methods only. */
	public static void js(Activity activity, String name, String... args) throws Exception
	{
		// Null when the page was opened without the "Pay" bridge.
		Object bridge = shadowOf(fragment(activity).getWebView()).getJavascriptInterface("Pay");
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		// getMethod finds public methods only, matched by the number of String arguments, so
		// appFunc with one argument and with three are different methods; the annotation check
		// keeps to what the WebView exposes to a page.
		Method m = bridge.getClass().getMethod(name, types);
		assertTrue(m.isAnnotationPresent(JavascriptInterface.class));
		m.invoke(bridge, (Object[]) args);
	}

	static void logIn()
	{
		User user = new User();
		user.setId("101");
		// The token given here is the one expected in the TOKEN cookie.
		user.setPassword("123456");
		user.setToken("tk101");
		Const.setUser(user);
	}

	static TextView barItem(Activity activity, String text)
	{
		return find(activity.getWindow().getDecorView(), text);
	}

	/**
	 * Depth-first search for the first shown TextView with exactly this text; null when none
	 * matches.
	 */
	private static TextView find(View v, String text)
	{
		if(v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown())
			return (TextView) v;
		if(v instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if(t != null)
					return t;
			}
		return null;
	}

	@Test
	public void pageLoadsWithCookiesBackWalksHistoryAndCloseFinishes()
	{
		logIn();
		OldModulesActivity activity = open(OldModulesActivity.class, PAGE);
		ShadowWebView web = shadowOf(fragment(activity).getWebView());
		assertEquals(PAGE, web.getLastLoadedUrl());
		// A logged-in user gives the site TOKEN, ShopId and isApp cookies.
		String cookies = CookieManager.getInstance().getCookie("https://app.example");
		assertTrue(cookies, cookies.contains("TOKEN=tk101") && cookies.contains("ShopId=101") && cookies.contains("isApp=1"));

		// the shadow keeps no history of its own: the loaded page, then a link the user followed
		web.pushEntryToHistory(PAGE);
		web.pushEntryToHistory("https://app.example/BeautyShop/Next.aspx");
		// With two entries back goes back once; the shadow's goBack leaves one entry, so the
		// second back press finishes the activity.
		activity.onBackPressed();
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		// logged out, the next page gets no login cookies
		Const.setUser(null);
		OldModulesActivity other = open(OldModulesActivity.class, PAGE);
		cookies = CookieManager.getInstance().getCookie("https://app.example");
		assertFalse(cookies, cookies.contains("tk101") || cookies.contains("ShopId=101"));
		// The close item in the bar finishes the activity.
		barItem(other, other.getString(R.string.close)).performClick();
		assertTrue(other.isFinishing());
	}

	@Test
	public void appFuncAsksForLoginOnlyForItsLoginPages() throws Exception
	{
		// Without a user, appFunc with "1" starts nothing while the three-argument call for
		// MoreTools2.0.aspx starts LoginActivity; once logged in, "2" starts nothing either.
		OldModulesActivity activity = open(OldModulesActivity.class, PAGE);
		js(activity, "appFunc", "1");
		assertNull(shadowOf(activity).getNextStartedActivity());
		js(activity, "appFunc", "MoreTools2.0.aspx", "", "");
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		logIn();
		js(activity, "appFunc", "2");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void addBarButtonOpensItsPage() throws Exception
	{
		OldModulesActivity activity = open(OldModulesActivity.class, PAGE);
		// the page calls it on the WebView's bridge thread, not on the UI thread
		FutureTask<Void> call = new FutureTask<>(() -> {
			js(activity, "addBarButton", "我的订单", "MyOrder.aspx");
			return null;
		});
		new Thread(call).start();
		call.get();
		shadowOf(activity.getMainLooper()).idle();
		// The button opens its relative page in WXPayEntryActivity, resolved against the site's
		// BeautyShop folder.
		barItem(activity, "我的订单").performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(R.id.goodsItem, next.getIntExtra(OldModulesActivity.FRAGMENT_ID, 0));
		WXPayEntryActivity page = Robolectric.buildActivity(WXPayEntryActivity.class, next).setup().get();
		shadowOf(page.getMainLooper()).idle();
		assertEquals("https://app.example/BeautyShop/MyOrder.aspx", shadowOf(fragment(page).getWebView()).getLastLoadedUrl());
	}

	@Test
	public void wxpayAndWxpayUpgradeSendTheShopsPrepayIdToWeChat() throws Exception
	{
		OldModulesActivity from = open(OldModulesActivity.class, PAGE);
		WXPayEntryActivity.newInstance(from, PAGE);
		Intent intent = shadowOf(from).getNextStartedActivity();
		WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
		ShopServer.Order unpaid = null, paid = null;
		// The loop overwrites, so unpaid and paid are the last orders in statuses 0 and 3.
		for(ShopServer.Order o : shop.server.ordersOf("101"))
			if(o.status() == 0)
				unpaid = o;
			else if(o.status() == 3)
				paid = o;

		// Requests are told apart by identity: the wait ends when a new request object replaces
		// the last one.
		BaseReq before = WXAPIFactory.getLastReq();
		js(pay, "wxpay", unpaid.orderId);
		Shop.waitFor(() -> WXAPIFactory.getLastReq() != before);
		PayReq req = (PayReq) WXAPIFactory.getLastReq();
		// The server's prepay table maps the prepay id sent to WeChat back to the order it was
		// made for.
		assertEquals(unpaid.orderId, shop.server.getPrepays().get(req.prepayId));
		assertEquals(ShopServer.WX_APP_ID, req.appId);
		assertEquals(ShopServer.WX_PARTNER_ID, req.partnerId);
		assertEquals("Sign=WXPay", req.packageValue);
		assertNotNull(req.sign);

		js(pay, "wxpayUpgrade", "U101");
		Shop.waitFor(() -> WXAPIFactory.getLastReq() != req);
		assertEquals("U101", shop.server.getPrepays().get(((PayReq) WXAPIFactory.getLastReq()).prepayId));

		// a paid order gets the shop's refusal and no request
		BaseReq upgrade = WXAPIFactory.getLastReq();
		// A paid order brings the server's refusal as a toast, leaves the last request unchanged
		// and adds no third prepay.
		js(pay, "wxpay", paid.orderId);
		Shop.waitFor(() -> "订单不存在或已支付".equals(ShadowToast.getTextOfLatestToast()));
		assertSame(upgrade, WXAPIFactory.getLastReq());
		assertEquals(2, shop.server.getPrepays().size());
	}

	@Test
	public void scannedTextOffersToCopyAndScannedUrlOpensThePage()
	{
		OldModulesActivity activity = open(OldModulesActivity.class, PAGE);
		// Plain text shows a dialog with the code, and its positive button copies the code to the
		// clipboard.
		scan(activity, "SN-20160301");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("SN-20160301", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("SN-20160301", clip.getPrimaryClip().getItemAt(0).getText().toString());

		// A URL on the app's site opens in WXPayEntryActivity with the Pay bridge.
		scan(activity, "https://app.example/BeautyShop/Goods.aspx?id=1001");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("https://app.example/BeautyShop/Goods.aspx?id=1001", next.getStringExtra(WebViewFragment.URL));
		assertNotNull(shadowOf(fragment(Robolectric.buildActivity(WXPayEntryActivity.class, next).setup().get()).getWebView())
				.getJavascriptInterface("Pay"));
		// another site's page gets no pay or app calls
		scan(activity, "http://other.example/pay.html");
		WXPayEntryActivity other = Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertNull(shadowOf(fragment(other).getWebView()).getJavascriptInterface("Pay"));
		assertNull(shadowOf(fragment(other).getWebView()).getJavascriptInterface("Home"));
	}

	/** The page's scan: the scanner (CaptureActivity) reads the code and returns it to the page. */
	private static void scan(OldModulesActivity activity, String code)
	{
		// Started from the fragment with SAOYISAO_REQUSTCODE so the result is the fragment's; the
		// scanner's layout holds the code box and the button as its first two children, and the
		// result is handed back by hand.
		fragment(activity).startActivityForResult(new Intent(activity, CaptureActivity.class), WebViewFragment.SAOYISAO_REQUSTCODE);
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
		LinearLayout root = (LinearLayout) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) root.getChildAt(0)).setText(code);
		((Button) root.getChildAt(1)).performClick();
		shadowOf(activity).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		shadowOf(activity.getMainLooper()).idle();
	}
}
