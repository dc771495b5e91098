/*
 * Drives HomeActivity under Robolectric against the Shop rule's server. The first test clicks each
 * radio button and checks three things: the fragment in the switcher container is replaced, the
 * new page finishes its own load, and the page sends its order type. The second test logs in
 * through LoginActivityTest.logIn, taps logout, and checks that the stored password, the cached
 * user's password and the login state are all cleared.
 */
package cn.fenrebex.qysale_supplier;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.fenrebex.qysale_supplier.fragment.GetOrdersFragment;
import cn.fenrebex.qysale_supplier.fragment._0SendGsFragment;
import cn.fenrebex.qysale_supplier.fragment._1RefundMgFragment;
import cn.fenrebex.qysale_supplier.fragment._2RefundMoneyMgFragment;
import cn.fenrebex.qysale_supplier.fragment._3OrderQryFragment;
import cn.fenrebex.qysale_supplier.model.User;
import cn.fenrebex.qysale_supplier.utils.Const;
import cn.fenrebex.qysale_supplier.utils.PControler;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A3: the home screen's radio buttons switch its four order pages; A14: logging out from it. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest
{
	@Rule
	public Shop shop = new Shop();
	/**
	 * Read when the test instance is built, after Robolectric has created the application for this
	 * test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void radioButtonsSwitchTheFourPages() throws Exception
	{
		// kept as LoginTask keeps it after a login
		User user = new User();
		// Setting the user directly skips the login screen; only the id is filled in.
		user.setId("101");
		Const.setUser(user);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertTrue(page(home) instanceof _0SendGsFragment);
		// The first page loads as soon as it is created, so the loop starts only after that
		// request ends. Each last request then belongs to the page just clicked.
		Shop.waitFor(() -> !((GetOrdersFragment) page(home)).getPullToRefreshListView().isRefreshing());

		// Parallel arrays: index i pairs a button, the page class it shows and the orderType that
		// page sends. The last entry returns to the first page, so showing it again is checked
		// too.
		int[] buttons = { R.id.refund_mg, R.id.refund_MNmg, R.id.order_qr, R.id.send_gs };
		Class<?>[] pages = { _1RefundMgFragment.class, _2RefundMoneyMgFragment.class, _3OrderQryFragment.class,
				_0SendGsFragment.class };
		String[] orderTypes = { "5", "6", "", "2" };
		for(int i = 0; i < buttons.length; i++)
		{
			Fragment before = page(home);
			home.findViewById(buttons[i]).performClick();
			final GetOrdersFragment shown = (GetOrdersFragment) page(home);
			assertEquals(pages[i], shown.getClass());
			// The old fragment must be removed, not merely hidden.
			assertFalse(before.isAdded());
			// the page loads its own orders
			Shop.waitFor(() -> !shown.getPullToRefreshListView().isRefreshing());
			List<Map<String, String>> asked = shop.server.getOrderListRequests();
			// Only the newest request is compared; after the first click, for example, it must
			// carry orderType 5.
			assertEquals(orderTypes[i], asked.get(asked.size() - 1).get("orderType"));
		}
	}

	@Test
	public void logoutClearsThePasswordAndTheUserAndOpensLogin() throws Exception
	{
		// A real login against the server, so the account, password and launch extras are in place
		// as after a normal login.
		Intent intent = LoginActivityTest.logIn("13800138001", "123456");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		Account account = new Account("101", LoginActivity.PARAM_ACCOUNT_TYPE);
		assertTrue(PControler.isLogin(home, false));

		home.findViewById(R.id.logout).performClick();
		// Logout ends asynchronously; waitFor pumps the looper until the activity finishes.
		Shop.waitFor(home::isFinishing);
		// The account name 101 is the id the server gives this phone, as the login test shows.
		assertNull(AccountManager.get(app).getPassword(account));
		assertNull(Const.user(app).getPassword());
		assertFalse(PControler.isLogin(home, false));
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	private static Fragment page(HomeActivity home)
	{
		return home.getSupportFragmentManager().findFragmentById(R.id.fragmentSwitcher);
	}
}
