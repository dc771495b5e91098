/*
 * Shows a share dialog for a ShareItem and sends the item to WeChat, QQ, Qzone, a Weibo app or the
 * system chooser. shareWebUrl wires each dialog button to one of three private senders. shareToWX
 * builds a WeChat web-page message with a 100x100 thumbnail, shareToQQ fills a Bundle for the
 * Tencent SDK, and shareToPackage builds a plain-text share Intent that may be limited to one
 * installed package. The Activity, fallback image, IWXAPI and Tencent objects given to the
 * constructor are shared by all of them, and QQ and Qzone results come back through BaseUiListener
 * as toasts.
 */
package com.velreren.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ShareCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.velreren.publicLib.R;
import com.velreren.utils.AlertUtils;
import com.velreren.utils.PControler2;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareTools {

    private Activity mActivity;
    /**
     * Drawable resource used as the WeChat thumbnail when the item's image is not in Picasso's
     * disk cache or can't be decoded.
     */
    private int mNoImgResId;
    private IWXAPI mWXApi;
    private Tencent mTencent;

    public ShareTools(Activity activity, int noImgResId, IWXAPI wxApi, Tencent tencent) {
        this.mActivity = activity;
        this.mNoImgResId = noImgResId;
        this.mWXApi = wxApi;
        this.mTencent = tencent;
    }

    /**
     * Does nothing when the item or its webUrl is null. Each button dismisses the dialog before it
     * starts sharing.
     */
    public void shareWebUrl(final ShareItem shareItem) {
        if (shareItem == null || shareItem.webUrl == null)
            return;
        final ViewGroup alertView = (ViewGroup) mActivity.getLayoutInflater().inflate(R.layout.al_share_to_wx, null, false);
        final AlertDialog alert = AlertUtils.showAlert(mActivity, mActivity.getString(R.string.shareToWX), alertView);
        // Buttons are found by child position, so the first six children of the inflated layout
        // must be, in order: WeChat chat, WeChat timeline, QQ, Qzone, WBlog and Weibo.
        alertView.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PControler2.dismissDialog(alert);
                shareToWX(shareItem, SendMessageToWX.Req.WXSceneSession);
            }
        });

        alertView.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PControler2.dismissDialog(alert);
                shareToWX(shareItem, SendMessageToWX.Req.WXSceneTimeline);
            }
        });

        alertView.getChildAt(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PControler2.dismissDialog(alert);
                shareToQQ(shareItem, false);
            }
        });

        alertView.getChildAt(3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PControler2.dismissDialog(alert);
                shareToQQ(shareItem, true);
            }
        });

        alertView.getChildAt(4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PControler2.dismissDialog(alert);
                shareToPackage(shareItem, SharePackage.WBLOG);
            }
        });

        alertView.getChildAt(5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PControler2.dismissDialog(alert);
                shareToPackage(shareItem, SharePackage.WEIBO);
            }
        });

        // The extra button is looked up by id and opens the system chooser with no package
        // restriction.
        alertView.findViewById(R.id.more_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PControler2.dismissDialog(alert);
                shareToPackage(shareItem, SharePackage.ALL);
            }
        });
    }

    private void shareToWX(final ShareItem shareItem, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        // weixinPayUrl wins when it is non-empty; otherwise webUrl is the page link.
        if (PControler2.isNotEmpty(shareItem.weixinPayUrl)) {
            webpage.webpageUrl = shareItem.weixinPayUrl;
        } else {
            webpage.webpageUrl = shareItem.webUrl;
        }
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareItem.title;
        msg.description = shareItem.desc;
        Bitmap thumb = null;
        if (shareItem.imageUri != null) {
            // Only the disk cache is read and nothing is downloaded here, so an image Picasso
            // hasn't cached yet gives no thumbnail from the item.
            File file = Picasso.with(mActivity).getDiskCacheFile(shareItem.imageUri.toString());
            if (file != null) {
                Bitmap thumbTemp = BitmapFactory.decodeFile(file.toString());
                if (thumbTemp != null) {
                    thumb = Bitmap.createScaledBitmap(thumbTemp, 100, 100, true);
                    // createScaledBitmap can return the same object when the size already matches,
                    // so the source is recycled only when a new bitmap was made.
                    if (thumb != thumbTemp)
                        thumbTemp.recycle();
                }
            }

        }

        // If no thumbnail came from the cache, the fallback resource is scaled the same way; thumb
        // stays null if that decode fails too.
        if (thumb == null) {
            Bitmap thumbIcon = BitmapFactory.decodeResource(mActivity.getResources(), mNoImgResId);
            if (thumbIcon != null) {
                thumb = Bitmap.createScaledBitmap(thumbIcon, 100, 100, true);
                if (thumb != thumbIcon)
                    thumbIcon.recycle();
            }
        }
        msg.thumbData = Util.bmpToByteArray(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        mWXApi.sendReq(req);

        // The install check runs after sendReq, so the request is sent either way; the toast is
        // only added when WeChat is missing.
        if (!mWXApi.isWXAppInstalled())
            PControler2.makeToast(mActivity, mActivity.getString(R.string.plsInstallWXToShare), Toast.LENGTH_LONG);

    }

    /**
     * QQ takes imageUrl as one string, while Qzone takes a list under the same key. Both read
     * imageUri; an item without one is shared without an image.
     */
    private void shareToQQ(final ShareItem shareItem, boolean isQzone) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareItem.title);
        params.putString("summary", shareItem.desc);
        params.putString("targetUrl", shareItem.webUrl);
        params.putString("appName", mActivity.getString(R.string.app_name));
        if (!isQzone) {
            if (shareItem.imageUri != null)
                params.putString("imageUrl", shareItem.imageUri.toString());
            mTencent.shareToQQ(mActivity, params, new BaseUiListener());
        } else {
            ArrayList<String> arrayList = new ArrayList<>();
            if (shareItem.imageUri != null)
                arrayList.add(shareItem.imageUri.toString());
            params.putStringArrayList("imageUrl", arrayList);
            mTencent.shareToQzone(mActivity, params, new BaseUiListener());
        }
    }

    /**
     * Target apps for the plain-text share, each with a package name and a string resource holding
     * the app's display name. ALL has no package and stands for the unrestricted chooser.
     */
    private enum SharePackage {
        MMS("com.android.mms", R.string.mms), WEIBO("com.sina.weibo", R.string.weibo),
        WEIBO_G3("com.sina.weibog3", R.string.weibo),
        WBLOG("com.tencent.WBlog", R.string.wblog), QQ("com.tencent.mobileqq", R.string.qq), WX("com.tencent.mm", R.string.wx),
        ALL(null, R.string.all);

        public String destPackage;
        public int destAppName;

        SharePackage(String destPackage, int destAppName) {
            this.destPackage = destPackage;
            this.destAppName = destAppName;
        }
    }

    /**
     * Builds a per-request id from the type and the current time in milliseconds: type "webpage"
     * at time 1234 gives "webpage1234", and a null type gives just "1234".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Checks that file resolves to a path under dir. Both paths are made canonical, so ".." and
     * links are resolved first. The separator is appended so a sibling sharing the prefix fails:
     * with dir /sdcard the base becomes /sdcard/, and /sdcard2/a.jpg does not start with it.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    private void shareToPackage(final ShareItem shareItem, final SharePackage sharePackage) {
        try {
            if (sharePackage != SharePackage.ALL) {
                // Used only as an install check: it throws NameNotFoundException for a missing
                // package, which skips the share and shows the toast below.
                mActivity.getPackageManager().getApplicationInfo(sharePackage.destPackage, PackageManager.GET_UNINSTALLED_PACKAGES);
            }
            ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(mActivity);
            // For example, title "Sale" and desc "Half price" give "Sale, Half price  " followed
            // by the link.
            intentBuilder.setType("text/plain")
                    .setText(shareItem.title + ", " + shareItem.desc + "  " + shareItem.webUrl);

            if (sharePackage != SharePackage.ALL) {
                // Limiting the Intent to the package makes the chooser offer only that app.
                intentBuilder.getIntent().setPackage(sharePackage.destPackage);
            }
            try {
                if ((sharePackage == SharePackage.WEIBO || sharePackage == SharePackage.WBLOG)
                        && shareItem.imageUri != null) {
                    // Weibo targets get the image as a stream. The text set above stays in the
                    // Intent. An image not yet in the cache is left out.
                    String imageUrl = shareItem.imageUri.toString();
                    File file = Picasso.with(mActivity).getDiskCacheFile(imageUrl);
                    File baseDir = Environment.getExternalStorageDirectory();
                    // The file is named title plus the URL's extension, if it has one. For example,
                    // title "Sale" and ".../a.jpg" give "Sale.jpg" at the external storage root.
                    File destFile = new File(baseDir, shareItem.title + (imageUrl.lastIndexOf(".") < 0 ? ""
                            : imageUrl.substring(imageUrl.lastIndexOf("."))));
                    // A title holding path parts such as "../x" could resolve outside external
                    // storage; that case throws, and the catch below then skips the chooser.
                    if (!isInsideDir(baseDir, destFile)) {
                        throw new IOException("Invalid file name: " + destFile.getName());
                    }
                    if (file != null && file.exists()) {
                        intentBuilder.setType("image/*");
                        FileUtils.copyFile(file, destFile);
                        intentBuilder.setStream(Uri.fromFile(destFile));
                    }
                }
                // Reached only when no IOException was thrown, so a failed name check or copy
                // means no chooser appears.
                intentBuilder.startChooser();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (PackageManager.NameNotFoundException e) {
            // The install check is the only step that runs just for named packages; the toast
            // names the missing app through destAppName.
            PControler2.makeToast(mActivity, mActivity.getString(R.string.yourPhoneNotInstall_,
                    mActivity.getString(sharePackage.destAppName)), Toast.LENGTH_LONG);
        }
    }

    /**
     * Receives QQ and Qzone share results and reports each outcome as a long toast.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            // A null response shows nothing and skips doComplete.
            if (response != null) {
                try {
                    // The response text is parsed as JSON and its "ret" code mapped through
                    // QQShareResultCode; a parse failure or a missing "ret" only logs, and
                    // doComplete still runs.
                    PControler2.makeToast(mActivity, QQShareResultCode.getResult(
                            new JSONObject(response.toString()).getInt("ret")), Toast.LENGTH_LONG);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                doComplete(response);
            }
        }

        /**
         * Empty hook, called after every non-null completion.
         */
        protected void doComplete(Object values) {
        }

        @Override
        public void onError(UiError e) {
            // Shows the SDK's error code, message and detail joined by commas.
            PControler2.makeToast(mActivity, e.errorCode + ", " + e.errorMessage + ", " + e.errorDetail, Toast.LENGTH_LONG);
        }

        @Override
        public void onCancel() {
            PControler2.makeToast(mActivity, mActivity.getString(R.string.errcode_cancel), Toast.LENGTH_LONG);
        }
    }
}
