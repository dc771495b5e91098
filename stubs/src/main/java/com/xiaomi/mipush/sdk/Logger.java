// Stand-in for the Xiaomi push SDK, which can't be had here: keeps the logger the app hands over.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
	private static LoggerInterface sLogger;

	public static void setLogger(Context context, LoggerInterface logger) {
		sLogger = logger;
	}

	static void log(String content) {
		if (sLogger != null)
			sLogger.log(content);
	}
}
