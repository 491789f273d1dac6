/*
 * Application subclass that passes its three static tracking, debug and crash-reporting flags to
 * DebugManager.init before calling super.onCreate.
 */
package com.seltania.photosequence;

import android.app.Application;

import com.seltania.utils.DebugManager;

public class PhotoSequenceApplication extends Application {
    
	public static boolean trackingEnabled = true;
	public static boolean debugEnabled = true;
	public static boolean crashReportingEnabled = true;

	@Override
    public void onCreate() {
		DebugManager.init(this, trackingEnabled, debugEnabled, crashReportingEnabled);
		
		super.onCreate();
	}

}
