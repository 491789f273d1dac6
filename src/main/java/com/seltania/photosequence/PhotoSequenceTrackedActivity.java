/*
 * Base activity for the app's tracked screens. It supplies the analytics account id and a fallback
 * page name to GoogleTrackedActivity, and adds logging and package helpers. onCreate records
 * startTime and starts a TrackedActivityTask for this activity. Each log helper sends an analytics
 * event built from the device model and the message, then passes the same details to DebugManager
 * even when tracking throws.
 */
package com.seltania.photosequence;

import android.os.Build;
import android.os.Bundle;

import com.seltania.analytics.GoogleTrackedActivity;
import com.seltania.utils.DebugManager;

public class PhotoSequenceTrackedActivity extends GoogleTrackedActivity {

	@Override
	protected String getPageName() {
		return "InvalidAnalyticsPage";
	}
	
	protected long startTime = 0;
	
	protected int retryCount = 0;

	protected float touchX = 0.0f;

	protected float touchY = 0.0f;

	@Override
	protected final String getAccountId() {
		// The id is built one character at a time from the template, putting fixed characters at
		// positions 7, 8, 10 and 12 and copying every other character unchanged.
		String id = "UA-00000000-0";
		String result = "";
		int index = 0;
		
		// Some characters of the tracking id are substituted at run time.
		for (char ch : id.toCharArray()) {
			if (index == 7) {
				ch = '2';
			}
			else if (index == 8) {
				ch = '5';
			}
			else if (index == 10) {
				ch = '2';
			}
			else if (index == 12) {
				ch = '4';
			}
			
			result += ch;
			++index;
		}
		
		return result;
	}
	
	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		
		startTime = System.currentTimeMillis();
		
		new TrackedActivityTask(this).execute();		
	}

	protected final void logError(String funcName, String message)  {
		try {
			String miniInfo = Build.MODEL + ":" + message;
			
			trackEvent("ERROR", funcName, miniInfo, 0);
		}
		catch (Exception e) {
			// Analytics failures are ignored; the error is still reported below.
		}
		DebugManager.reportError(funcName, message);
	}

	protected final void logException(Throwable t, String funcName, String message)  {
		try {
			String miniInfo = Build.MODEL + ":" + message;
			
			trackEvent("EXCEPTION", funcName, miniInfo, 0);
		}
		catch (Exception e) {
			// Analytics failures are ignored; the exception is still reported below.
		}
		DebugManager.reportExceptionWithMessage(t, funcName, message);
	}
	
	
	protected final void logException(Throwable e)
    {
		// With a null e the analytics event is skipped, but DebugManager.reportException is still
		// called with the null.
		if (e != null) {
			try {
				String miniInfo = Build.MODEL + ":" + e.getMessage();
				trackEvent("ERROR", "PhotoSequenceTrackedActivity", miniInfo, 0);
			}
			catch (Exception exc) {
				// Analytics failures are ignored; the exception is still reported below.
			}
		}
        DebugManager.reportException(e);
    }	
	
	protected static void logDebug(String tag, String message)
	{
		DebugManager.logDebug(tag, message);
	}
	
	protected final boolean isLiteVersion() {
		// Case-insensitive substring test on the package name; for example, a name ending in .lite
		// returns true.
		if (getPackageName().toLowerCase().contains("lite")) {
			return true;
		}
		return false;
	}
	
	protected static String getProPackageName() {
		return "com.seltania.photosequencepro";
	}
	
	// Package utilities
	
	public static String getMarketUrl(String pkg) {
		return "http://market.android.com/details?id=" + pkg;
	}
}
