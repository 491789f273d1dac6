/*
 * Activity base that reports usage to Google Analytics through the shared GoogleAnalyticsTracker.
 * Subclasses supply the account id and the page name. onCreate gets the tracker, tags it with the
 * app's version code and name, and starts it under that account. Every onResume then records a
 * page view. The remaining helpers forward to the tracker, so they work only after onCreate has
 * set it.
 */
package com.seltania.analytics;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.seltania.utils.DebugManager;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public abstract class GoogleTrackedActivity extends Activity
{

	private GoogleAnalyticsTracker tracker = null;
	protected abstract String getAccountId();
	protected abstract String getPageName();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		tracker = GoogleAnalyticsTracker.getInstance();
		try
		{
			// If the package lookup fails, the error is reported and start still runs, just
			// without a product version.
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),
					0);
			String versionCode = String.valueOf(pinfo.versionCode);
			tracker.setProductVersion(versionCode, pinfo.versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			DebugManager.reportError("GoogleAnalyticsTracker", 
					"Error grabbing version info in googleanalytics tracker" + e.toString());
			e.printStackTrace();
		}
		tracker.start(this.getAccountId(), this);
		tracker.e();
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		String pageName = getPageName();
		tracker.trackPageView(pageName);
	}


	@Override
	protected void onPause()
	{
		super.onPause();
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		tracker.d();
	}

	public final void trackEvent(String identifier, String messageString, 
			String extra, int value)
	{
		tracker.trackEvent(identifier, messageString, extra, value);
	}
	
	protected final void setCustomVar(int index, String name, String value)
	{
		tracker.setCustomVar(index, name, value);
	}
	
	protected final void dispatchTracker()
	{
		tracker.b();
	}



}
