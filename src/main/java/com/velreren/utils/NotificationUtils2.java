/*
 * Builds an ongoing download notification whose custom layout shows an icon and title, then
 * updates that notification's progress views in place. The update method only changes the views,
 * so callers must pass in the object returned by the create method and post it again themselves.
 */
package com.velreren.utils;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

import com.velreren.publicLib.R;

public class NotificationUtils2 {
	public static Notification createDownloadApkNotification(Context c, int iconId, int titleId){
		Notification n = new Notification(android.R.drawable.stat_sys_download, c.getString(titleId),
				System.currentTimeMillis());
		n.defaults = Notification.DEFAULT_LIGHTS;
		// Assigning replaces all flags, so the user cannot swipe the notification away.
		n.flags = Notification.FLAG_NO_CLEAR;
		n.contentView = new RemoteViews(c.getPackageName(), R.layout.noti_downloadapk);
		n.contentView.setImageViewResource(R.id.ivIcon, iconId);
		n.contentView.setTextViewText(R.id.tvName, c.getString(titleId));
		return n;
	}
	
	public static Notification updateDownloadApkNotification(Notification n, int max, int progress) {
		if (n != null) {
			// The label shows the raw progress value with a kb suffix; max only sizes the bar.
			n.contentView.setTextViewText(R.id.tvProgress, progress + "kb");
			n.contentView.setProgressBar(R.id.progressDownloadApk, max, progress, false);
		}
		return n;
	}

}
