/*
 * Downloads a new app package to external storage and hands it to the package installer, showing
 * progress in a ProgressDialog. downLoadApk sets up and shows the dialog, then a worker thread
 * runs getFileFromServer and installApk in turn. Progress and status reach the caller's Handler as
 * numbered messages sent through SendMsgUtils. The Hide button sets isHide, which the download
 * loop reads to stop updating the dialog and send progress messages instead. The listener's
 * onFinished runs whenever the dialog is dismissed.
 */
package com.velreren.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.velreren.data.tools.HttpTools;
import com.velreren.listener.CheckNewVersionListener;
import com.velreren.publicLib.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public class NetNewVersionLoader {

    private Context context;
    private ProgressDialog pd;
    private Handler handler;
    /**
     * Set on the UI thread by the Hide button and read by the download thread on every chunk.
     */
    private boolean isHide=false;
   private CheckNewVersionListener checkNewVersionListener;
    public NetNewVersionLoader(Context context, Handler handler,CheckNewVersionListener checkNewVersionListener) {
        this.context = context;
        this.handler = handler;
        this.checkNewVersionListener=checkNewVersionListener;
    }

    /**
     * The dialog cannot be closed by Back or an outside touch, so it closes through Hide or
     * dismissPd. Pressing Hide dismisses it, which fires onFinished while the download keeps
     * running.
     */
    public void downLoadApk(final int version, final String uri, final int appNameId) {
         pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage(context.getString(R.string.downloadingNewVersion));
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setOnDismissListener(new OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if(checkNewVersionListener!=null){
                    checkNewVersionListener.onFinished();
                }
            }
             
         });
        pd.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.hide),new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                isHide=true;
            }
        });
        // showLoading shows the dialog, and because the Hide button is a visible button1, it
        // restyles only that button.
        AlertUtils.showLoading(pd);
        new Thread() {
            public void run() {
                try {
                    // Any failure in the download or the install lands in the catch and sends
                    // message 3. When storage is not mounted, the file is null and is passed on to
                    // installApk as is.
                    File file = getFileFromServer(version, uri, appNameId, pd);
                    sleep(3000);
                    installApk(file);
                } catch (Exception e) {
                    SendMsgUtils.sendMsg(3, null, handler);
                    e.printStackTrace();
                }
            }
        }.start();
    }
    /**
     * Closes the dialog only if it is showing; the dismiss listener then calls onFinished.
     */
    public void dismissPd(){
        if(pd!=null&&pd.isShowing()){
            pd.dismiss();
        }
    }
    // 安装新版本
    protected void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 授予临时读取uri权限

        intent.setClassName("com.android.packageinstaller",
                "com.android.packageinstaller.PackageInstallerActivity");
        // A device whose installer has another package gets the one that opens apk files.
        if (context.getPackageManager().resolveActivity(intent, 0) == null)
            intent.setComponent(null);

        context.startActivity(intent);
    }

    /**
     * Returns the target file and downloads it only when its local length is 0 or differs from the
     * server's length. An equal length counts as already downloaded, and only message 6 is sent.
     * Without mounted storage nothing happens and null is returned.
     */
    private File getFileFromServer(int version, String uri, int appNameId, ProgressDialog pd)
            throws Exception {
        File file = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            // Removes the package saved under the current version code before the new one is
            // fetched.
            File nowfile = new File(Environment.getExternalStorageDirectory(),
                    context.getString(appNameId) + Const2.nowVersionCode + ".apk");
            if (nowfile != null && nowfile.exists()) {
                nowfile.delete();
            }

            HttpEntity entity = HttpTools.getEntity(uri, null, HttpTools.METHOD_GET, 30 * 1000);
            long fileLength = HttpTools.getLength(entity);
            file = new File(Environment.getExternalStorageDirectory(),
                    context.getString(appNameId) + version + ".apk");
            long localFileLength = file.length();
            if (localFileLength == 0 || localFileLength != fileLength) {// 本地版本和服务器版本不一致的时候
                pd.setMax((int) fileLength);
                InputStream is = HttpTools.getStream(entity);
                FileOutputStream fos = new FileOutputStream(file);
                BufferedInputStream bis = new BufferedInputStream(is);
                byte[] buffer = new byte[1024];
                int len;
                int loadedLength = 0;
                int loadedLengthCount=0;
                try {
                    // Each read writes up to 1024 bytes. While the dialog is shown, its progress
                    // follows loadedLength. Once Hide is pressed, the first chunk sends message 4
                    // with the total length. After that, every hundredth chunk read since hiding
                    // sends message 5 with that chunk count, so 100, 200 and so on.
                    while ((len = bis.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        loadedLength += len;
                        if(isHide){
                            if(loadedLengthCount==0){
                                SendMsgUtils.sendMsg(4, (int)fileLength, handler);
                            }
                            loadedLengthCount++;
                            if(loadedLengthCount%100==0){
                                SendMsgUtils.sendMsg(5, loadedLengthCount, handler);
                            }
                        
                        }else{
                        
                            pd.setProgress(loadedLength);
                        }
                    }
                    // Sent once the whole stream has been written, before the finally block closes
                    // the streams.
                    SendMsgUtils.sendMsg(6, null, handler);
                } finally {
                    fos.close();
                    bis.close();
                    is.close();
                }
            } else {
                SendMsgUtils.sendMsg(6, null, handler);
            }
        }
        return file;
    }
}
