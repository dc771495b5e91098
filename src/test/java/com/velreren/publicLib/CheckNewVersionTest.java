/*
 * Runs CheckNewVersion against a loopback MockWebServer. Its dispatcher serves the version
 * document from versionDoc and answers any other path with the apk bytes. A newer versionCode
 * leads to an offer dialog and is saved in VersionPrefs. Accepting the offer downloads the file to
 * external storage, shows progress in a dialog and then in a notification, and starts an install
 * intent. A newer version already kept in VersionPrefs is offered without a request, and a current
 * or missing document only ends the check.
 */
package com.velreren.publicLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import cn.fenrebex.qysale_supplier.Shop;

import com.velreren.entity.Version;
import com.velreren.utils.VersionPrefs;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** L3: CheckNewVersion against its own version URI (a loopback server here) or the store's agent. */
@RunWith(RobolectricTestRunner.class)
public class CheckNewVersionTest
{
	private final MockWebServer web = new MockWebServer();
	/**
	 * Released once the progress dialog is hidden; it holds back the file response until then, so
	 * the download's progress reaches the notification.
	 */
	private final CountDownLatch hidden = new CountDownLatch(1);
	/**
	 * 200 * 1024 = 204800 bytes, all of value 7, compared byte for byte with the saved file.
	 */
	private final byte[] apk = new byte[200 * 1024];
	/**
	 * volatile because the test thread writes it while the server's dispatcher thread reads it.
	 */
	private volatile String versionDoc;
	/**
	 * Counts calls to the finish listener; each check() adds one when it ends.
	 */
	private int finished;
	private Activity activity;

	@Before
	public void startServer() throws Exception
	{
		Arrays.fill(apk, (byte) 7);
		web.setDispatcher(new Dispatcher()
		{
			@Override
			public MockResponse dispatch(RecordedRequest request) throws InterruptedException
			{
				if(request.getPath().equals("/version.json"))
					return versionDoc == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(versionDoc);
				// the file: once the progress is hidden, in two parts half a second apart
				hidden.await(10, TimeUnit.SECONDS);
				// Throttled at 150 * 1024 bytes per 500 ms, the 204800 bytes arrive as 153600 and
				// then 51200 bytes, so progress can update before the end.
				return new MockResponse().setBody(new Buffer().write(apk)).throttleBody(150 * 1024, 500, TimeUnit.MILLISECONDS);
			}
		});
		// Port 0 picks a free port; web.url() then gives the real address.
		web.start(InetAddress.getByName("127.0.0.1"), 0);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() throws Exception
	{
		web.shutdown();
	}

	private void check()
	{
		CheckNewVersion check = new CheckNewVersion(activity);
		check.setCheckNewVersionListener(() -> finished++);
		check.execute(web.url("/version.json").toString(), false);
	}

	private static String progressOf(Notification n, Context context)
	{
		// Inflates the notification's RemoteViews to read the progress text the user would see.
		View view = n.contentView.apply(context, null);
		return ((TextView) view.findViewById(R.id.tvProgress)).getText().toString();
	}

	@Test
	public void aNewerVersionIsOfferedAndDownloadedWithItsProgress() throws Exception
	{
		// versionCode 2 counts as newer here, and the uri points back at this server.
		versionDoc = "{\"versionCode\":2,\"uri\":\"" + web.url("/app.apk") + "\",\"description\":\"修复订单列表\"}";
		check();
		Shop.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本更新", shadowOf(offer).getTitle());
		assertEquals("修复订单列表", shadowOf(offer).getMessage());
		// The offered version is saved before the user answers.
		assertEquals(2, VersionPrefs.getVersion(activity).getVersionCode());

		// The download needs mounted external storage, so this is set before the offer is
		// accepted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// In this dialog the negative button is the one that starts the download.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Shop.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在下载新版本", shadowOf(progress).getMessage());
		progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();// hide: the notification shows it
		Shop.waitFor(() -> !progress.isShowing());
		hidden.countDown();
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 2 carries the progress; the test waits until its text reaches the
		// expected value.
		Shop.waitFor(() -> shadowOf(nm).getNotification(2) != null && progressOf(shadowOf(nm).getNotification(2), activity).equals("100kb"));

		Shop.waitFor(() -> "新版本下载完成".equals(ShadowToast.getTextOfLatestToast()));
		// The notification is removed once the download completes.
		assertNull(shadowOf(nm).getNotification(2));
		Shop.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertNull(install.getComponent());// this device has no com.android.packageinstaller: the one for apk files
		// The file name ends in the offered versionCode, 2.
		File file = new File(Environment.getExternalStorageDirectory(), "供应商订单管理2.apk");
		assertEquals(file.getPath(), install.getData().getPath());
		assertArrayEquals(apk, FileUtils.readFileToByteArray(file));
	}

	@Test
	public void theAppIsCurrentWithoutANewerCode() throws Exception
	{
		versionDoc = "{\"versionCode\":1,\"uri\":\"" + web.url("/app.apk") + "\",\"description\":\"\"}";
		check();
		// versionCode 1 is expected to count as current, so the check ends with a toast and no
		// dialog.
		Shop.waitFor(() -> finished == 1);
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		versionDoc = null;// no version document
		check();
		Shop.waitFor(() -> finished == 2);
		// Both checks reach the server, the one answered with 404 included, and neither offers
		// anything.
		assertEquals(2, web.getRequestCount());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aKeptNewerVersionIsOfferedWithoutAsking() throws Exception
	{
		VersionPrefs.saveVersion(activity, new Version(3, web.url("/app.apk").toString(), "已下载过的说明"));
		check();
		// Read right after check() with no wait: the kept version is offered from prefs without
		// contacting the server.
		assertEquals("已下载过的说明", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(0, web.getRequestCount());
	}
}
