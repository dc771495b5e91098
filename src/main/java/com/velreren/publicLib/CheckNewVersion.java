/*
 * Checks whether a newer app build exists, either through the Xiaomi market SDK or by fetching
 * version info from a URI, then shows an update dialog or reports that the app is current. execute
 * picks the path, and the Xiaomi listener falls back to startCustomUpdate for any status other
 * than 0 and 3. startCustomUpdate uses a version cached in VersionPrefs when it has a nonzero code
 * and is flagged new. Otherwise it runs CheckNewVersionTask on a background thread, which posts
 * its result to mHandler as message 2 so the dialog is built on the handler's thread. mHandler
 * also handles messages 3 to 6 for the download: failure, total length, progress and completion,
 * shown in notification id 2.
 */
package com.velreren.publicLib;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.Toast;

import com.velreren.app.LoadingProgressDialog;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.Version;
import com.velreren.listener.CheckNewVersionListener;
import com.velreren.utils.AlertUtils;
import com.velreren.utils.Const2;
import com.velreren.utils.NetNewVersionLoader;
import com.velreren.utils.NotificationUtils2;
import com.velreren.utils.PControler2;
import com.velreren.utils.SendMsgUtils;
import com.velreren.utils.Utils;
import com.velreren.utils.VersionParser;
import com.velreren.utils.VersionPrefs;
import com.velreren.utils.ZHConverter;
import com.xiaomi.market.sdk.UpdateResponse;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;
import com.xiaomi.market.sdk.XiaomiUpdateListener;

import java.io.InputStream;

public class CheckNewVersion  {

	private CheckNewVersionListener checkNewVersionListener;

	private Context mContext;
	
	public void setCheckNewVersionListener(CheckNewVersionListener checkNewVersionListener) {
		this.checkNewVersionListener = checkNewVersionListener;
	}
	
	/**
	 * Set only by the two-argument constructor; when true, the update description is passed
	 * through ZHConverter before it is shown.
	 */
	private boolean isZhTW;
	private NotificationManager mManager;
	private Notification mNotiVersionUpdata;

	/**
	 * Total download size in units of 1024, set by message 4 and reused as the total for every
	 * message 5 progress update.
	 */
	private int mFileLengthCount;
	private NetNewVersionLoader mFileLoader;	
	/**
	 * Created only by the one-argument constructor, so with the other constructor it stays null
	 * and the "already latest" toast is never shown.
	 */
	private LoadingProgressDialog loading ;

	private ApplicationInfo getApplicationInfo() {
        return mContext.getApplicationInfo();
    }
	
	private PackageManager getPackageManager() {
        return mContext.getPackageManager();
    }
	
	private String getPackageName() {
        return mContext.getPackageName();
    }
	
	private Object getSystemService(String name) {
        return mContext.getSystemService(name);
    }
	/**
	 * Leaves loading null, so a check that finds no update ends silently apart from the listener
	 * callback.
	 */
	public CheckNewVersion(Context context,boolean ZHTW) {
		mContext=context;
		isZhTW=ZHTW;

	}
	public CheckNewVersion(Context context) {
		mContext=context;
		 loading = new LoadingProgressDialog(context,context.getString(R.string.checkingUpdate));
	}
	public void execute(final String newVersionURI,boolean isUseXiaomi) {
		if (isUseXiaomi) {
	        // 设置小米更新回调
			XiaomiUpdateAgent.setUpdateAutoPopup(false);
			XiaomiUpdateAgent.setUpdateListener(new XiaomiUpdateListener() {
	            @Override
	            public void onUpdateReturned(int updateStatus,
	                    UpdateResponse updateInfo) {
	                // Status 0 shows the SDK's response, status 3 is handled the same as "no
	                // update", and every other status repeats the check through the version URI.
	                switch (updateStatus) {
	                case 0:
	                	showVersionUpdataDialog(updateInfo,null);
	                	
	                    break;
	                case 3:
	                	showVersionUpdataDialog(null,null);
	                    break;
	                default:
	                	// 其他状态改用自有的更新检查
	                	startCustomUpdate(newVersionURI);
	                    break;
	                }
	            }
	        });
	        // 开始检查更新
	        XiaomiUpdateAgent.update(mContext);
	        
		}else {
			startCustomUpdate(newVersionURI);
		}
		
	}
	private void startCustomUpdate(String newVersionURI){
		// A null or empty URI cannot be fetched, so it is reported as "no new version".
		if (newVersionURI!=null && newVersionURI.length()>0) {
			// 本地版本号
			try {
				// If the package lookup fails, the exception is only printed and
				// Const2.nowVersionCode keeps whatever value it held before.
				Const2.nowVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			final Version versionFromPfs = VersionPrefs.getVersion(mContext); 
			// A cached code of 0 means nothing usable is stored, so the network check runs; a
			// stored version already flagged new skips the network entirely.
			if (versionFromPfs.getVersionCode()!=0 && versionFromPfs.isNewVersion()) {
				showVersionUpdataDialog(null,versionFromPfs);
			}else {
				new CheckNewVersionTask(versionFromPfs,newVersionURI).start();
			}
		} else {  
			// 没有版本地址时按已是最新版本处理
			showVersionUpdataDialog(null,null);
		}
	}
	/**
	 * Runs off the UI thread and never touches views; its only output is the message-2 post to
	 * mHandler.
	 */
	private class CheckNewVersionTask extends Thread{
		
		private Version cachedVersion;
		private String newVersionURI;
		
		public CheckNewVersionTask(Version cachedVersion,String newVersionURI) {
			this.cachedVersion=cachedVersion;
			this.newVersionURI=newVersionURI;
		}
		@Override
		public void run() {
			// 1. 读取服务器上最新版本号  (from uri)
			// 2. 和本地做比较
			Version newVersion =null;
			// try-with-resources closes the HTTP stream whether parsing succeeds or throws.
			try (InputStream is = HttpTools.getStream(newVersionURI, null, HttpTools.METHOD_GET)) {
				// 返回的是最新的版本信息
				newVersion = VersionParser.getNewVersionInfo(is);
				int newVersionCode = newVersion.getVersionCode();
				// Saves only a nonzero code that differs from the cached one, so repeated checks
				// for the same release do not rewrite prefs.
				if (newVersionCode!=0 && newVersionCode!=cachedVersion.getVersionCode()) {
					// 如果版本号有更新, 则该更新到prefs
					VersionPrefs.saveVersion(mContext, newVersion);
				}
				newVersion.setNewVersion(Utils.isNewVersion(newVersionCode));
			} catch (Exception e) {
				// newVersion is still null if the fetch or parse threw, and then null is posted,
				// which the dialog treats as "no update".
				if (newVersion!=null) {
					newVersion.setNewVersion(false);
				}
				e.printStackTrace();
			} finally {
				// 3. 通知UI线程显示检查结果
				SendMsgUtils.sendMsg(2, newVersion, mHandler);
			}
		}
		
	}
	protected void showVersionUpdataDialog(UpdateResponse updateInfo,Version newVersion) {
		// 1. 服务器的版本比本地高
		// 2. 弹出版本更新对话框
		boolean hasNewVersion=!(updateInfo == null && newVersion == null || newVersion != null && !newVersion.isNewVersion());
		
		if(hasNewVersion==false){
			if(loading!=null){
				loading.dismiss();
				PControler2.makeToast(mContext, mContext.getString(R.string.hasInstallNewstApp), Toast.LENGTH_LONG);
			}
			if(checkNewVersionListener!=null){
				checkNewVersionListener.onFinished();
			}
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			if(updateInfo!=null){
				builder.setTitle(mContext.getString(R.string.newVersionName_)+updateInfo.versionName);	
			}else{
				builder.setTitle(R.string.versionUpdate);
			}
			// Each value below comes from the SDK response when present, otherwise from the
			// Version, which is non-null here because hasNewVersion was true.
			final int versionCode;
			if(updateInfo!=null){
	            versionCode=updateInfo.versionCode;
			}else{
				versionCode=newVersion.getVersionCode();
			}
			String desc ;
			if(updateInfo!=null){
				desc=updateInfo.updateLog;
			}else{
				desc=newVersion.getDescription();
			}
			final String path;
			if(updateInfo!=null){
				path=updateInfo.path;
			}else{
				path=newVersion.getUri();
			}
			
			if(isZhTW){
				desc = ZHConverter.convert(desc,0);
			}
			
			builder.setMessage(desc);
			
			// Passing mHandler to the loader is what lets the download's progress and result
			// messages come back to the handler below.
			builder.setNegativeButton(R.string.downloadUpdate, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mFileLoader = new NetNewVersionLoader(mContext, mHandler, checkNewVersionListener);
					mFileLoader.downLoadApk(versionCode, path, R.string.app_name);
				    if(loading!=null){loading.dismiss();}
					if(checkNewVersionListener!=null){
						checkNewVersionListener.onFinished();
					}
						
				
				}
			});
			builder.setPositiveButton(R.string.cancelUpdate, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(loading!=null){loading.dismiss();}
					if(checkNewVersionListener!=null){
						checkNewVersionListener.onFinished();
					}
				
				}
			});

			AlertDialog dialog = builder.create();
			// Keeps the user from dismissing the dialog by tapping outside it, so one of the two
			// buttons must run and call onFinished.
			dialog.setCanceledOnTouchOutside(false);
			AlertUtils.show(dialog);
			
			
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
            // The NotificationManager is fetched lazily on the first message and reused for every
            // later one.
            if (mManager == null) {
                mManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            }	
			switch (msg.what) {
			case 2:
				// 调用showVersionUpdataDialog();
				if (msg.obj != null) {
					showVersionUpdataDialog(null,(Version) msg.obj);
				} else {
					showVersionUpdataDialog(null,null);
				}
				break;
				
			case 3:
				// Relies on mFileLoader having been created by the download button before a
				// message 3 arrives.
				mFileLoader.dismissPd();
				PControler2.makeToast(mContext, R.string.dowloadNewVersionFail, Toast.LENGTH_SHORT);
				
				break;
				
			case 4:
				// Example: a length of 2,048,000 is stored as 2000.
				mFileLengthCount = (Integer) msg.obj/1024;
				mNotiVersionUpdata = NotificationUtils2.createDownloadApkNotification(mContext,
						getApplicationInfo().icon, R.string.downloadingNewVersion);

				NotificationUtils2.updateDownloadApkNotification(mNotiVersionUpdata, mFileLengthCount, 0);
				mManager.notify(2, mNotiVersionUpdata);				
				break;
				
			case 5:
				int loadedLengthCount = (Integer) msg.obj;
				
				NotificationUtils2.updateDownloadApkNotification(mNotiVersionUpdata, mFileLengthCount,
						loadedLengthCount);
				mManager.notify(2, mNotiVersionUpdata);
				break;
				
			case 6:
				mFileLoader.dismissPd();
				PControler2.makeToast(mContext, R.string.dowloadNewVersionIsDone, Toast.LENGTH_SHORT);			

				// Removes the progress notification by the same id 2 used in notify.
				mManager.cancel(2);
				break;

			default:
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	
}
