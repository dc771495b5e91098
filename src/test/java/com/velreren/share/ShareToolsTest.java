/*
 * Tests ShareTools' share dialog. share() opens the dialog for a ShareItem and taps one target;
 * each test then checks what reached the WeChat or Tencent API classes or the started Android
 * intent. The targets are children 0 to 5 of the dialog's view: WeChat session, WeChat timeline,
 * QQ, Qzone, Tencent Weibo and the com.sina.weibo app. more_share opens Android's chooser. Images
 * come from Picasso's disk cache, so a test first loads the image into a throwaway ImageView and
 * waits for the cache file. Without that file, only the link and text are shared.
 */
package com.velreren.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.fenrebex.qysale_supplier.Shop;

import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.velreren.publicLib.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** L5: ShareTools' dialog and its targets: WeChat and QQ stand-ins, Android's share intent. */
@RunWith(RobolectricTestRunner.class)
public class ShareToolsTest
{
	/**
	 * The image URL used by both tests; it is only shared once it sits in Picasso's disk cache.
	 */
	private static final String IMG = "http://webapi.shop.example/Upload/product/1001.jpg";

	@Rule
	public Shop shop = new Shop();

	private Activity activity;
	private ShareTools tools;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		tools = new ShareTools(activity, R.drawable.ic_launcher, WXAPIFactory.createWXAPI(activity, "wx"),
				Tencent.createInstance("1", activity));
	}

	/** Opens the share dialog for item and taps the target at index (-1: more). */
	private AlertDialog share(ShareItem item, int index)
	{
		shadowOf(activity).clearNextStartedActivities();// WeChat's answer to an earlier share
		tools.shareWebUrl(item);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup targets = (ViewGroup) shadowOf(dialog).getView();
		(index < 0 ? targets.findViewById(R.id.more_share) : targets.getChildAt(index)).performClick();
		// Every tap is expected to close the dialog.
		assertFalse(dialog.isShowing());
		return dialog;
	}

	private static SendMessageToWX.Req lastWX()
	{
		// Returns the latest request sent through WXAPIFactory, cast to a message request.
		return (SendMessageToWX.Req) WXAPIFactory.getLastReq();
	}

	@Test
	public void sharesToWeChatQQAndAndroid() throws Exception
	{
		// the image is in the image cache once a view has shown it
		Picasso.with(activity).load(IMG).into(new ImageView(activity));
		Shop.waitFor(() -> Picasso.with(activity).getDiskCacheFile(IMG).exists());
		ShareItem item = new ShareItem("http://shop.example/p/1001", IMG, "红富士苹果", "5斤装");

		// Target 0 sends the item's link, title and description to a WeChat chat.
		assertEquals("分享到", shadowOf(share(item, 0)).getTitle());
		assertEquals(SendMessageToWX.Req.WXSceneSession, lastWX().scene);
		assertEquals("http://shop.example/p/1001", lastWX().message.mediaObject.webpageUrl);
		assertEquals("红富士苹果", lastWX().message.title);
		assertEquals("5斤装", lastWX().message.description);
		// the thumbnail: the cached image at 100 x 100
		byte[] png = lastWX().message.thumbData;
		Bitmap thumb = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(100, thumb.getWidth());
		Bitmap cached = BitmapFactory.decodeFile(Picasso.with(activity).getDiskCacheFile(IMG).getPath());
		// Comparing pixels ties the thumbnail to the cached file rather than to some default
		// image.
		assertEquals(cached.getPixel(8, 8), thumb.getPixel(50, 50));
		// The request is sent even though the toast reports that WeChat is missing.
		assertEquals("请先安装微信再分享", ShadowToast.getTextOfLatestToast());

		share(item, 2);
		assertEquals(IMG, Tencent.getLastShareParams().getString("imageUrl"));
		assertEquals("http://shop.example/p/1001", Tencent.getLastShareParams().getString("targetUrl"));
		// QQ's failure comes back as a toast carrying the code -1.
		assertEquals("-1, 未安装QQ, ", ShadowToast.getTextOfLatestToast());

		share(item, -1);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("红富士苹果, 5斤装  http://shop.example/p/1001", send.getStringExtra(Intent.EXTRA_TEXT));
		// The chooser wraps a plain text send with no package set, so any app may take it.
		assertNull(send.getPackage());
	}

	@Test
	public void eachTargetTakesItsOwnLinkImageAndApp() throws Exception
	{
		// WeChat takes the pay link first
		ShareItem item = new ShareItem("http://shop.example/pay/1002", "http://shop.example/p/1002",
				"http://webapi.shop.example/Upload/product/1002.jpg", "赣南脐橙", "10斤装");
		// Target 1 posts to the WeChat timeline and uses the first URL of the five-argument
		// ShareItem.
		share(item, 1);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, lastWX().scene);
		assertEquals("http://shop.example/pay/1002", lastWX().message.mediaObject.webpageUrl);

		share(item, 3);// Qzone takes a list of images
		// Qzone takes its images as a list, so the first entry is read.
		assertEquals("http://webapi.shop.example/Upload/product/1002.jpg",
				Tencent.getLastShareParams().getStringArrayList("imageUrl").get(0));

		share(item, 4);// Tencent Weibo is not installed
		assertEquals("您的手机未安装腾讯微博", ShadowToast.getTextOfLatestToast());
		// No intent is started for a missing app.
		assertNull(shadowOf(activity).getNextStartedActivity());
		PackageInfo weibo = new PackageInfo();
		weibo.packageName = "com.sina.weibo";
		// com.sina.weibo is installed in the shadow package manager before target 5 is tried.
		shadowOf(activity.getPackageManager()).installPackage(weibo);
		Picasso.with(activity).load(IMG).into(new ImageView(activity));
		Shop.waitFor(() -> Picasso.with(activity).getDiskCacheFile(IMG).exists());
		share(new ShareItem("http://shop.example/p/1001", IMG, "苹果", "5斤装"), 5);
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.sina.weibo", send.getPackage());
		assertEquals("image/*", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The cached image is copied to a file named after the title, here "苹果.jpg", with the same
		// byte length as the cache file.
		assertEquals("苹果.jpg", stream.getLastPathSegment());
		assertEquals(Picasso.with(activity).getDiskCacheFile(IMG).length(), new File(stream.getPath()).length());

		// without an image, or before it is cached, the rest is shared
		ShareItem bare = new ShareItem("http://shop.example/p/1003", null, "雪梨", "3斤装");
		share(bare, 2);
		// With no image, the QQ params lack imageUrl but keep the link.
		assertNull(Tencent.getLastShareParams().getString("imageUrl"));
		assertEquals("http://shop.example/p/1003", Tencent.getLastShareParams().getString("targetUrl"));
		share(bare, 3);
		// Qzone gets an empty image list rather than no list.
		assertEquals(0, Tencent.getLastShareParams().getStringArrayList("imageUrl").size());
		share(bare, 5);
		send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
		// An image URL that was never cached is treated like no image, so the share falls back to
		// plain text.
		bare.imageUri = "http://webapi.shop.example/Upload/product/1003.jpg";
		share(bare, 5);
		send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		// The text joins the title and description with ", " and adds two spaces before the link.
		assertEquals("雪梨, 3斤装  http://shop.example/p/1003", send.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
