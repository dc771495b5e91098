/*
 * Tests the screens that take WeChat's answers: a pay page is started from an OldModulesActivity,
 * its page script sends a pay request, and WXAPIFactory's next result comes back as a new intent
 * to that same pay page, whose toast is checked for each result code. The share test presses a
 * target in ShareTools' dialog and sets up WXEntryActivity from the intent that follows. Both
 * tests run under the Shop rule, which JUnit sets up afresh for each test.
 */
package cn.fenrebex.qysale_supplier.wxapi;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;

import cn.fenrebex.qysale_supplier.OldModulesActivity;
import cn.fenrebex.qysale_supplier.R;
import cn.fenrebex.qysale_supplier.Shop;
import cn.fenrebex.qysale_supplier.fragment.WebViewFragmentTest;
import cn.fenrebex.qysale_supplier.utils.Const;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velreren.share.ShareItem;
import com.velreren.share.ShareTools;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A18: WeChat's answers to a pay request and to a share. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest
{
	@Rule
	public Shop shop = new Shop();

	@Test
	public void payAnswerIsShownAndSuccessFinishesThePayPage() throws Exception
	{
		OldModulesActivity from = WebViewFragmentTest.open(OldModulesActivity.class, WebViewFragmentTest.PAGE);
		// newInstance returns nothing; the pay page's intent is taken from the caller's
		// started-activity queue on the next line.
		WXPayEntryActivity.newInstance(from, WebViewFragmentTest.PAGE);
		ActivityController<WXPayEntryActivity> pay = Robolectric.buildActivity(WXPayEntryActivity.class,
				shadowOf(from).getNextStartedActivity()).setup();
		// answers[i] must produce the toast shown[i]; -1 is not one of the named codes, so it gets
		// the unknown text. ERR_OK comes last because it finishes the page, and each round first
		// asserts that the page is still open.
		int[] answers = { BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, -1, BaseResp.ErrCode.ERR_OK };
		int[] shown = { R.string.errcode_user_cancel, R.string.errcode_pay_deny, R.string.errcode_unknown, R.string.errcode_pay_success };
		for(int i = 0; i < answers.length; i++)
		{
			assertFalse(pay.get().isFinishing());
			// The last request is kept so that the wait below ends only when the script has sent a
			// new one, not on the request from an earlier round.
			BaseReq before = WXAPIFactory.getLastReq();
			WebViewFragmentTest.js(pay.get(), "wxpayUpgrade", "U101");
			Shop.waitFor(() -> WXAPIFactory.getLastReq() != before);
			// a page the app opens itself is no answer
			ShadowToast.reset();
			// This intent carries no answer, so it must not raise a toast.
			pay.newIntent(new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class));
			assertEquals(0, ShadowToast.shownToastCount());
			// WeChat answers through the pay page on top (singleTop)
			WXAPIFactory.setNextResult(answers[i]);
			// The started activity is WeChat's reply carrying the result set just above, delivered
			// to the open page as onNewIntent would deliver it.
			pay.newIntent(shadowOf(pay.get()).getNextStartedActivity());
			assertEquals(pay.get().getString(shown[i]), ShadowToast.getTextOfLatestToast());
		}
		// Only the ERR_OK round closes the page; the three earlier codes left it open.
		assertTrue(pay.get().isFinishing());
	}

	@Test
	public void shareAnswerOpensWXEntryActivityWhichShowsIt()
	{
		OldModulesActivity from = WebViewFragmentTest.open(OldModulesActivity.class, WebViewFragmentTest.PAGE);
		// The share tool gets the launcher icon and a WXAPI for Const.WX_APP_ID; the shared item
		// holds the page url and two texts.
		new ShareTools(from, R.drawable.ic_launcher, WXAPIFactory.createWXAPI(from, Const.WX_APP_ID), null)
				.shareWebUrl(new ShareItem(null, WebViewFragmentTest.PAGE, null, "鲜果坊", "新鲜水果"));
		// The dialog's first row child, the one beside the parent of more_share, is clicked as the
		// share target.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((ViewGroup) dialog.findViewById(com.velreren.publicLib.R.id.more_share).getParent()).getChildAt(0).performClick();

		// WeChat opens its entry screen with the answer
		WXAPIFactory.setNextResult(BaseResp.ErrCode.ERR_OK);
		Intent answer = shadowOf(from).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		assertEquals(from.getString(R.string.errcode_success), ShadowToast.getTextOfLatestToast());
	}
}
