package cn.fenrebex.qysale_supplier;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;

import cn.fenrebex.qysale_supplier.utils.Const;
import cn.fenrebex.qysale_supplier.utils.PControler;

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

/** A14: logging out from HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest
{
	@Rule
	public Shop shop = new Shop();
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void logoutClearsThePasswordAndTheUserAndOpensLogin() throws Exception
	{
		Intent intent = LoginActivityTest.logIn("13800138001", "123456");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		Account account = new Account("101", LoginActivity.PARAM_ACCOUNT_TYPE);
		assertTrue(PControler.isLogin(home, false));

		home.findViewById(R.id.logout).performClick();
		Shop.waitFor(home::isFinishing);
		assertNull(AccountManager.get(app).getPassword(account));
		assertNull(Const.user(app).getPassword());
		assertFalse(PControler.isLogin(home, false));
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
