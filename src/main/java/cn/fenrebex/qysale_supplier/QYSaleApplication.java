/*
 * Application entry point: records screen size and density in Const2, sets the image host and
 * debug flags, then calls the parent onCreate. It registers with MiPush only in the app's main
 * process, routes the MiPush SDK's log output to the app's Log under TAG, and creates one shared
 * DemoHandler that getHandler exposes.
 */
package cn.fenrebex.qysale_supplier;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.util.DisplayMetrics;

import cn.fenrebex.qysale_supplier.utils.MyPushMessageReceiver;

import com.velreren.utils.Const2;
import com.velreren.utils.Log;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class QYSaleApplication extends SyncApplication
{
	public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
  public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
  
  public static final String TAG = "cn.fenrebex.qysale_supplier";
  
  @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onCreate()
	{
		
    DisplayMetrics dm = getResources().getDisplayMetrics();
    // Filled first so later code can read screen width, height and density from Const2.
    Const2.displayWidth = dm.widthPixels;
    Const2.displayHeight = dm.heightPixels;
    Const2.density = dm.density;
		
		Const2.IMG_HOST = "http://webapi.shop.example";
		
		Const2.DEVELOPER_MODE2 = false;
		PullToRefreshBase.DEBUG = false;
		if(Const2.DEVELOPER_MODE2 && Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD){
		}
		
		super.onCreate();
		
		// 注册push服务
        if (shouldInit()) {
            // Skipped in any process of the app whose name differs from the package name.
            MiPushClient.registerPush(this, APP_ID, APP_KEY);
        }

        // setTag is ignored, so all SDK output appears under this app's TAG at debug level.
        LoggerInterface newLogger = new LoggerInterface() {
            
            @Override
            public void setTag(String tag) {
                // ignore
            }
            
            @Override
            public void log(String content, Throwable t) {
                Log.d(TAG, content, t);
            }
            
            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }
        };
        Logger.setLogger(this, newLogger);

        // Static and created once per process; built from the application context, so it does not
        // hold an activity.
        if (handler == null) {
            handler = new MyPushMessageReceiver.DemoHandler(getApplicationContext());
        }
    }

    /**
     * Returns true only when a running process entry has this pid and a name equal to the package
     * name, i.e. the main process; any other process, such as one named with a suffix after the
     * package, gets false.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
    
    private static MyPushMessageReceiver.DemoHandler handler = null;
    
    public static MyPushMessageReceiver.DemoHandler getHandler() {
        return handler;
    }
}
