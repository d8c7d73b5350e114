/*
 * Application entry point run at each process start. It stores itself as a static singleton,
 * decides whether tracing is on, installs the crash handler and then initializes the Umeng SDK.
 */
package com.weltero.dict;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.weltero.dict.common.Constant;
import com.weltero.dict.common.Settings;
import com.umeng.commonsdk.UMConfigure;

public class App extends Application {
	public static final String TAG = "Lib.App";

	private static App sInstance;

	private Thread.UncaughtExceptionHandler mExceptionHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		// Tracing is forced on for any non-release build; with BUILD_TYPE "release" it follows the
		// saved pref_enable_tracing flag, which defaults to false.
		Constant.TRACE = !BuildConfig.BUILD_TYPE.equals("release")
		|| Settings.getBoolean(this, "pref_enable_tracing", false);

		// Running this before UMConfigure.init means an uncaught exception thrown during SDK setup
		// already reaches the crash handler.
		initExceptionHandler();
		UMConfigure.init(this, Constant.UMENG_KEY, "mi", UMConfigure.DEVICE_TYPE_PHONE, null);
	}


	public static App getInstance() {
		return sInstance;
	}

	/**
	 * Returns null when no running process entry matches this pid.
	 */
	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}

	private void initExceptionHandler() {
		mExceptionHandler =
		new DefaultUncaughtExceptionHandler(this, Constant.LOG_DIR) {
			@Override protected void countErr(String err) {
			}
		};

	}
}
