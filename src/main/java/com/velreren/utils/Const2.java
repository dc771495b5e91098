/*
 * Mutable static fields read across the library; only their initial values are set here.
 */
package com.velreren.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Settings of the library that the app fills in at start.
 */
public class Const2 {
	public static boolean DEVELOPER_MODE2 = false;
	/** Prefix of the image paths the lists show. */
	public static String IMG_HOST = "";
	public static int displayWidth;
	public static int displayHeight;
	public static float density;
	/** The installed version code, set by CheckNewVersion before a check. */
	public static int nowVersionCode;

	/** Runs the tasks, at most three at a time, on daemon threads. */
	public static Executor LIMITED_TASK_EXECUTOR2 = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "LimitedTask");
			thread.setDaemon(true);
			return thread;
		}
	});
}
