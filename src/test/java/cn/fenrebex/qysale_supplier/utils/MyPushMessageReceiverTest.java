/*
 * Checks how MyPushMessageReceiver turns push service broadcasts into app behaviour. push() wraps
 * content and extras in a MiPushMessage and broadcasts it to the receiver; notice() finds the
 * offline AlertDialog now showing. Before each test resetStatics clears the static home activity
 * and gives QYSaleApplication a DemoHandler bound to this test's application. The tests cover the
 * registration id kept in Prefs and sent on login, clicked notifications, and the logout message
 * leading to a notice, a new login or a logout.
 */
package cn.fenrebex.qysale_supplier.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import cn.fenrebex.qysale_supplier.HomeActivity;
import cn.fenrebex.qysale_supplier.LoginActivity;
import cn.fenrebex.qysale_supplier.LoginActivityTest;
import cn.fenrebex.qysale_supplier.QYSaleApplication;
import cn.fenrebex.qysale_supplier.R;
import cn.fenrebex.qysale_supplier.Shop;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A15 and A16: the push service reaching the app through its receiver. */
@RunWith(RobolectricTestRunner.class)
public class MyPushMessageReceiverTest
{
	@Rule
	public Shop shop = new Shop();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void resetStatics() throws Exception
	{
		// The static home reference would otherwise still point at an earlier test's activity, and
		// the receiver would treat the home as showing.
		HomeActivity.sHomeActivity = null;
		// made once per process, so it still holds the application of an earlier test
		Field handler = QYSaleApplication.class.getDeclaredField("handler");
		handler.setAccessible(true);
		handler.set(null, new MyPushMessageReceiver.DemoHandler(app));
	}

	/** Sends the receiver a message as the push service does. */
	private void push(String type, String content, String... extras)
	{
		MiPushMessage message = new MiPushMessage();
		message.setContent(content);
		// Extras are read as key and value pairs, so an odd count fails on the missing value.
		for(int i = 0; i < extras.length; i += 2)
			message.setExtra(Collections.singletonMap(extras[i], extras[i + 1]));
		app.sendBroadcast(new Intent().setClassName(app, MyPushMessageReceiver.class.getName())
				.putExtra(PushMessageReceiver.EXTRA_TYPE, type).putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
		// Idling runs whatever the receiver posted to the main thread.
		ShadowLooper.idleMainLooper();
	}

	/** The offline notice showing now, or null. */
	private static AlertDialog notice()
	{
		AlertDialog notice = null;
		// ProgressDialog is an AlertDialog, so it is left out; the last showing notice wins.
		for(Dialog d : ShadowDialog.getShownDialogs())
			if(d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing())
				notice = (AlertDialog) d;
		return notice;
	}

	private static String text(AlertDialog notice)
	{
		return ((TextView) shadowOf(notice).getView()).getText().toString().trim();
	}

	@Test
	public void theRegistrationIdIsKeptAndSentOnLogin() throws Exception
	{
		ShadowLooper.idleMainLooper();// the registration's broadcast from QYSaleApplication.onCreate
		// The expected id is the name-based UUID of the package name, APP_ID and APP_KEY joined;
		// login sends it to the server with an "and_" prefix.
		String regId = UUID.nameUUIDFromBytes((app.getPackageName() + QYSaleApplication.APP_ID
				+ QYSaleApplication.APP_KEY).getBytes()).toString();
		assertEquals(regId, Prefs.getRegId(app));

		LoginActivityTest.logIn("13800138002", "888888");
		assertEquals("and_" + regId, shop.server.findSupplier("13800138002").equipCode);
	}

	@Test
	public void anOpenedNotificationOpensTheAppWithItsMessage() throws Exception
	{
		// Clicked with nobody logged in, the notification opens LoginActivity and carries the
		// message along.
		push(PushMessageReceiver.TYPE_NOTIFICATION_CLICKED, "新订单", "num", "7");
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertNotNull(login.getSerializableExtra("key_message"));

		LoginActivityTest.logIn("13800138001", "123456");
		push(PushMessageReceiver.TYPE_NOTIFICATION_CLICKED, "新订单", "num", "7");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
		// Logged in, it opens HomeActivity, which stores the message's num of 7 as the old count
		// for order_qry.
		assertEquals("7", ((MiPushMessage) intent.getSerializableExtra("key_message")).getExtra().get("num"));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		assertEquals(7, new Prefs(home).getOldNum("order_qry"));
	}

	/** The push comes while no home screen is open, in a process that kept only the account. */
	@Test
	public void loggedInElsewhereTheHomeShowsTheNoticeOnResumeAndLogsInAgain() throws Exception
	{
		Intent intent = LoginActivityTest.logIn("13800138001", "123456");
		// Clearing the user leaves only the saved account, so the logout push only sets the flag
		// and shows no notice.
		Const.setUser(null);
		push(PushMessageReceiver.TYPE_PASS_THROUGH, "logout");
		assertTrue(Prefs.isLogout(app));
		assertNull(notice());

		// The notice shows when the home opens, naming the shop; its positive button logs in again
		// from the account and clears the flag.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		AlertDialog notice = notice();
		assertEquals(app.getString(R.string.yourAcc) + "(鲜果坊)" + app.getString(R.string.hasLoginInOtherDevice), text(notice));
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shop.waitFor(() -> !Prefs.isLogout(app));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertNull(notice());
		assertEquals("13800138001", Const.user(home).getLoginName());
	}

	@Test
	public void aShowingHomeShowsTheNoticeAtOnceAgainAfterAFailedReLoginAndCancelLogsOut() throws Exception
	{
		Intent intent = LoginActivityTest.logIn("13800138001", "123456");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		assertNull(notice());
		push(PushMessageReceiver.TYPE_PASS_THROUGH, "logout");
		AlertDialog notice = notice();
		assertTrue(text(notice).contains("(鲜果坊)"));

		// With the server down the new login fails, a new notice replaces the old one and the flag
		// stays set.
		LoginActivityTest.serverDown(shop);
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shop.waitFor(() -> notice() != null);
		AlertDialog again = notice();
		assertNotSame(notice, again);
		assertTrue(Prefs.isLogout(app));

		// Cancel removes the account's password, leaves the app logged out and starts
		// LoginActivity.
		again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(AccountManager.get(app).getPassword(new Account("101", LoginActivity.PARAM_ACCOUNT_TYPE)));
		assertFalse(PControler.isLogin(home, false));
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
