/*
 * Drives PostTask on a Robolectric activity against the ShopServer reached through the Shop rule,
 * and checks where each outcome ends up. The post helper builds the task and grabs the loading
 * dialog that the constructor shows. It then records whichever listener callback runs into
 * outcome, executes the task and blocks until that dialog closes. The tests read outcome and the
 * latest toast afterwards.
 */
package com.velreren.task;

import android.app.Activity;
import android.app.Dialog;

import cn.fenrebex.qysale_supplier.Shop;

import com.velreren.os.AsyncTask;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** L6: PostTask posts its JSON params as form fields; success and failure reach the listener. */
@RunWith(RobolectricTestRunner.class)
public class PostTaskTest
{
	private static final String LOGIN = "http://webapi.supplier-shop.example/Api/Supplier/Login.ashx";

	@Rule
	public Shop shop = new Shop();

	/**
	 * Slot 0 holds which callback ran, "success" or "fail", and slot 1 holds its argument; it is
	 * an array so the anonymous listener can write to it.
	 */
	private final String[] outcome = new String[2];
	private Dialog loading;

	private void post(String url, String params) throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PostTask task = new PostTask(activity, url, params);
		// The dialog is already showing once the task is built, so it is captured before execute;
		// its closing is the signal that the task has finished.
		loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		task.setOnPostSuccessListener(new PostTask.OnPostSuccessListener()
		{
			@Override
			public void onPostSuccess(String result)
			{
				outcome[0] = "success";
				outcome[1] = result;
			}

			@Override
			public void onPostFail(String msg)
			{
				outcome[0] = "fail";
				outcome[1] = msg;
			}
		});
		task.execute();
		Shop.waitFor(() -> !loading.isShowing());
	}

	@Test
	public void jsonParamsArePostedAsFormFields() throws Exception
	{
		String pwd = ShopServer.md5("888888");
		// The accessKey signs phone and pwd in that order, the pairs that ShopServer.login checks;
		// with a mismatched key the server answers with a failed login rather than userId 102.
		post(LOGIN, new JSONObject().put("aim", "login").put("phone", "13800138002").put("pwd", pwd).put("equipCode", "and_7")
				.put("accessKey", AsyncTask.getSignString("phone", "13800138002", "pwd", pwd).toLowerCase()).toString());
		assertEquals("success", outcome[0]);
		assertEquals("102", new JSONObject(outcome[1]).getString("userId"));
		// The server stores the equipCode only on a signed, matching login, which shows that the
		// JSON keys arrived as separate form fields.
		assertEquals("and_7", shop.server.findSupplier("13800138002").equipCode);
	}

	@Test
	public void failuresReachTheListenerOrTheToast() throws Exception
	{
		// The server answers an unrouted path with 404; the test expects that to reach onPostFail
		// and to be shown as a toast with the same text.
		post("http://webapi.supplier-shop.example/Api/Supplier/Nothing.ashx", "{\"aim\":\"login\"}");
		assertEquals("fail", outcome[0]);
		assertEquals("网络错误，请检查网络后重试", outcome[1]);
		assertEquals(outcome[1], ShadowToast.getTextOfLatestToast());

		// Cleared so that the assertNull below proves the second post called no listener.
		outcome[0] = null;
		// The body is not valid JSON, so no callback is expected, only the parse-error toast, with
		// the dialog still closed.
		post(LOGIN, "{aim:");
		assertNull(outcome[0]);
		assertEquals("数据解析出错", ShadowToast.getTextOfLatestToast());
		assertFalse(loading.isShowing());
	}
}
