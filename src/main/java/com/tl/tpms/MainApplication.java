/*
 * Stores the application context in a static field for getAppContext() and starts CrashWatchDog
 * once the application is created.
 */
package com.tl.tpms;

import android.app.Application;
import android.content.Context;

import com.tl.tpms.crash.CrashWatchDog;

public class MainApplication extends Application {

	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		CrashWatchDog.getInstance().init(this, 3);
	}

	/**
	 * Returns null until onCreate above has run.
	 */
	public static Context getAppContext() {
		return appContext;
	}

}
