/*
 * Tracks whether the app moves between foreground and background and sends the matching start or
 * stop broadcast. A shared instance holds the context and, once start has run, the activity and
 * keyguard managers. enterBackground consults isAppHidden, which scans running processes or, after
 * a scan has found no foreground process at all, checks the top task instead.
 */
package com.elnoren.core.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class ForegroundTracker {
	/**
	 * Static and never reset here, so once set, every later isAppHidden call on any instance goes
	 * straight to the top-task check.
	 */
	public static boolean skipProcessScan = false;
	/**
	 * enterForeground broadcasts only while this is set and then clears it, so repeated calls send
	 * one start broadcast per stop.
	 */
	public static boolean inBackground = false;
	private boolean initialized = false;
	private Context context = null;
	ActivityManager activityManager;
	KeyguardManager keyguardManager;

	private static ForegroundTracker instance;

	public ForegroundTracker(Context context) {
		this.context = context;
	}

	/**
	 * The first context passed is kept for the life of the process; later contexts are ignored.
	 */
	public static ForegroundTracker getInstance(Context context) {
		synchronized (ForegroundTracker.class) {
			if (instance == null)
				instance = new ForegroundTracker(context);
			return instance;
		}
	}

	/**
	 * Must run before enterBackground or isOtherAppOnTop, which use the managers fetched here.
	 * Repeated calls do nothing.
	 */
	public void start() {
		if (!this.initialized) {
			this.activityManager = ((ActivityManager) this.context
					.getSystemService(Context.ACTIVITY_SERVICE));
			this.keyguardManager = ((KeyguardManager) this.context
					.getSystemService(Context.KEYGUARD_SERVICE));
			this.initialized = true;
		}
	}

	public void enterForeground() {
		if (inBackground && instance != null) {
			inBackground = false;
			Intent intent = new Intent(AppActions.ACTION_APP_START);
			context.sendBroadcast(intent);
		}
	}

	public void enterBackground() {
		// The stop broadcast goes out whenever isAppHidden returns false; inBackground is not
		// checked, so two calls in a row broadcast twice.
		if (instance != null && !isAppHidden()) {
			inBackground = true;
			Intent intent = new Intent(AppActions.ACTION_APP_STOP);
			context.sendBroadcast(intent);
		}
	}

	private boolean isAppHidden() {
		if (!skipProcessScan) {
			String packageName = context.getPackageName();
			List<ActivityManager.RunningAppProcessInfo> runnings = this.activityManager
					.getRunningAppProcesses();
			if (runnings == null) {
				return false;
			}
			boolean low = false;

			// 1. 判断进程重要性，并判断是否该进程是否正在运行中并且是否是在前台
			for (RunningAppProcessInfo info : runnings) {
				// Returns true when this app's own process is foreground or visible, or when the
				// keyguard is restricting input, e.g. while the screen is locked.
				if ((info.processName.equals(packageName))) {
					if (info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND || info.importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
						return true;
					}
					if (keyguardManager.inKeyguardRestrictedInputMode()) {
						return true;
					}
				}
				if (!low && info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					low = true;
				}
			}

			// 2. 没有任何进程处于foreground时，以后跳过进程扫描，改为判断栈顶任务
			if (!low) {
				// Reached only when no process at all, this app's or another's, was in the
				// foreground; the scan is switched off for all later calls and the top task
				// decides.
				skipProcessScan = true;
				return !isOtherAppOnTop();
			}

			return false;
		}

		return !isOtherAppOnTop();
	}

	public boolean isOtherAppOnTop() {
		// Asks for only the single top task; true when that task's top activity belongs to another
		// package, false when the list is empty.
		List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);

		return !taskInfo.isEmpty() && !taskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName());
	}
}
