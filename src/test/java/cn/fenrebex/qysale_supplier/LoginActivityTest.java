/*
 * Tests LoginActivity end to end through four helpers: login types into the fields and taps the
 * button; logIn runs a whole login and returns the intent for the home screen; serverDown stops
 * the server but keeps the proxy on its port; shakes samples the fields' translation with frames
 * tied to the fake clock. The tests cover empty fields, a wrong and a right password, and the
 * account, sync and user state that results. They also cover a switch of users through the
 * authenticator's confirm intent, and a login with no server.
 */
package cn.fenrebex.qysale_supplier;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.widget.EditText;

import cn.fenrebex.qysale_supplier.utils.Const;
import cn.fenrebex.qysale_supplier.utils.Prefs;
import cn.fenrebex.qysale_supplier.utils.TodoContentProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import shopstub.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A2: logging in on LoginActivity against the shop server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest
{
	@Rule
	public Shop shop = new Shop();
	private final Application app = RuntimeEnvironment.getApplication();

	/** Types phone and password into the screen and taps the login button. */
	static void login(LoginActivity activity, String phone, String password)
	{
		((EditText) activity.findViewById(R.id.etLoginName)).setText(phone);
		((EditText) activity.findViewById(R.id.etPassword)).setText(password);
		// performClick runs the click handler at once; any request it starts ends later, so
		// callers wait with Shop.waitFor.
		activity.findViewById(R.id.btnLogin).performClick();
	}

	/** Logs in on a fresh login screen as a user would; returns the intent HomeActivity is opened with. */
	public static Intent logIn(String phone, String password) throws Exception
	{
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login(activity, phone, password);
		// The activity finishes only after a successful login, which marks the end of the
		// asynchronous work.
		Shop.waitFor(activity::isFinishing);
		// getNextStartedActivity consumes the intent, so a caller cannot read it again from this
		// activity.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Stops the server but leaves the app's requests going to its port, so they fail as without a network. */
	public static void serverDown(Shop shop) throws Exception
	{
		// The port is read before shutdown; afterwards connections to it are refused, which the
		// app sees as a network failure.
		int port = shop.server.getPort();
		shop.server.shutdown();
		for(String scheme : new String[] { "http", "https" })
		{
			// Both schemes point at the closed port, so neither HTTP nor HTTPS requests can reach
			// any other host.
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(port));
		}
	}

	/** Whether both fields move sideways within 0.5 s (frames following the clock); then lets the shake end. */
	private static boolean shakes(LoginActivity activity)
	{
		// With the choreographer paused, animation frames follow the fake clock, so each 50 ms
		// idle moves the shake forward.
		ShadowChoreographer.setPaused(true);
		boolean phone = false, password = false;
		// Up to ten steps of 50 ms, that is 0.5 s; the loop stops early once both fields have been
		// seen away from 0.
		for(int i = 0; i < 10 && !(phone && password); i++)
		{
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			// |= keeps a field marked once it has moved, even if it is back at 0 at a later
			// sample.
			phone |= activity.findViewById(R.id.etLoginName).getTranslationX() != 0;
			password |= activity.findViewById(R.id.etPassword).getTranslationX() != 0;
		}
		ShadowChoreographer.setPaused(false);
		// One more second with frames running lets the animation end, so the next check starts
		// from rest.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return phone && password;
	}

	@Test
	public void logInAsANewUser() throws Exception
	{
		// Starts from the logged-out state; a successful login must clear it, as checked at the
		// end.
		Prefs.setLogout(app, true);
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

		// With both fields empty, the phone message is the one shown, so the phone is checked
		// before the password.
		login(activity, "", "");
		assertEquals(app.getString(R.string.phoneNumIsEmpty), ShadowToast.getTextOfLatestToast());
		assertTrue(shakes(activity));

		login(activity, "13800138001", "");
		assertEquals(app.getString(R.string.passwordIsEmpty), ShadowToast.getTextOfLatestToast());
		assertTrue(shakes(activity));

		// A wrong password gets the error toast, and neither an account nor a new screen.
		login(activity, "13800138001", "654321");
		Shop.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, AccountManager.get(app).getAccountsByType(LoginActivity.PARAM_ACCOUNT_TYPE).length);
		assertNull(shadowOf(activity).getNextStartedActivity());

		login(activity, "13800138001", "123456");
		Shop.waitFor(activity::isFinishing);
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// The account name, user id 101, travels to HomeActivity as an extra.
		assertEquals("101", home.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));

		AccountManager am = AccountManager.get(app);
		Account account = am.getAccountsByType(LoginActivity.PARAM_ACCOUNT_TYPE)[0];
		assertEquals("101", account.name);
		// The stored password is the MD5 of the typed one, as ShopServer.md5 computes it, not the
		// plain text.
		assertEquals(ShopServer.md5("123456"), am.getPassword(account));
		assertEquals("101", am.getUserData(account, "id"));
		assertEquals("鲜果坊", am.getUserData(account, "name"));
		assertEquals("13800138001", am.getUserData(account, "phone"));
		assertEquals("http://webapi.shop.example/Upload/head/101.jpg", am.getUserData(account, "iconUrl"));
		// The new account is made syncable (1) with automatic sync on for the provider's
		// authority.
		assertEquals(1, ContentResolver.getIsSyncable(account, TodoContentProvider.AUTHORITY));
		assertTrue(ContentResolver.getSyncAutomatically(account, TodoContentProvider.AUTHORITY));
		assertEquals("101", Const.user(app).getId());
		assertEquals(account, Const.user(app).getAccount());
		assertFalse(Prefs.isLogout(app));
		assertEquals(Collections.emptyList(), shop.server.getPlainRequests());// phone and password over HTTPS
	}

	/** Opened by the authenticator to confirm user 102's kept account, then 101 logs in. */
	@Test
	public void anotherUserTurnsTheOldAccountsSyncOff() throws Exception
	{
		// User 102 logs in first, which turns on automatic sync for its account.
		logIn("13800138002", "888888");
		Account old = new Account("102", LoginActivity.PARAM_ACCOUNT_TYPE);
		assertTrue(ContentResolver.getSyncAutomatically(old, TodoContentProvider.AUTHORITY));

		// the system binds the authenticator the manifest declares and asks it to confirm the account
		Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
		ServiceInfo declared = app.getPackageManager().resolveService(bind, PackageManager.GET_META_DATA).serviceInfo;
		assertEquals(R.xml.authenticator, declared.metaData.getInt(AccountManager.AUTHENTICATOR_META_DATA_NAME));
		// The declared service class is loaded by name and created through Robolectric, then bound
		// below with the same intent.
		Service service = Robolectric.buildService(Class.forName(declared.name).asSubclass(Service.class)).create().get();
		shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);// which the system holds
		List<Bundle> results = new ArrayList<Bundle>();
		// Asks the authenticator to confirm the old account; the stub collects every result
		// bundle, and the first one carries the intent for the login screen.
		IAccountAuthenticator.Stub.asInterface(service.onBind(bind)).confirmCredentials(new IAccountAuthenticatorResponse.Stub()
		{
			public void onResult(Bundle result)
			{
				results.add(result);
			}

			public void onRequestContinued()
			{
			}

			public void onError(int code, String message)
			{
			}
		}, old, null);
		// That intent opens LoginActivity for the kept account and is reused for both logins
		// below.
		Intent intent = results.get(0).getParcelable(AccountManager.KEY_INTENT);

		// the same user again leaves its sync on
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		// Opened from that intent, the phone field already holds 102's phone.
		assertEquals("13800138002", ((EditText) again.findViewById(R.id.etLoginName)).getText().toString());
		login(again, "13800138002", "888888");
		Shop.waitFor(again::isFinishing);
		assertTrue(ContentResolver.getSyncAutomatically(old, TodoContentProvider.AUTHORITY));

		// A second screen from the same intent, but this time a different user logs in.
		LoginActivity other = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		login(other, "13800138001", "123456");
		Shop.waitFor(other::isFinishing);
		// The old account becomes not syncable (0) and loses automatic sync, while 101's account
		// gains it.
		assertEquals(0, ContentResolver.getIsSyncable(old, TodoContentProvider.AUTHORITY));
		assertFalse(ContentResolver.getSyncAutomatically(old, TodoContentProvider.AUTHORITY));
		Account now = new Account("101", LoginActivity.PARAM_ACCOUNT_TYPE);
		assertTrue(ContentResolver.getSyncAutomatically(now, TodoContentProvider.AUTHORITY));
		assertEquals("101", Const.user(app).getId());
		// Clearing the cached user makes the next Const.user call find it without the cache; it
		// must still be 101.
		Const.setUser(null);// as a new process finds it: the synced account is the new user's
		assertEquals("101", Const.user(app).getId());
		assertEquals("HomeActivity opens for the new user", "101",
				shadowOf(other).getNextStartedActivity().getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
		// each screen hands its result back to the system through the response
		assertEquals("101", results.get(results.size() - 1).getString(AccountManager.KEY_ACCOUNT_NAME));
	}

	@Test
	public void withoutTheServerTheLoginShowsTheNetworkErrorAndStays() throws Exception
	{
		// Must run before the activity is built, so its first request already fails.
		serverDown(shop);
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login(activity, "13800138001", "123456");
		// The toast appears only once the request has failed, so the test waits for it instead of
		// idling once.
		Shop.waitFor(() -> app.getString(R.string.netErrorCheckAndTry).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// No account is added when the login never reached the server.
		assertEquals(0, AccountManager.get(app).getAccountsByType(LoginActivity.PARAM_ACCOUNT_TYPE).length);
	}
}
