/*
 * Sets up crash reporting and debug logging for the lite build. The ACRA annotation chooses
 * notification-mode reports, the listed report fields and the string and drawable resources for
 * the notification and dialog. onCreate passes the three static flags to DebugManager.init, so
 * their values at that moment decide logging and report behaviour for the process. Nothing here
 * changes the flags after startup.
 */
package com.seltania.photosequencelite;

import android.app.Application;

import com.seltania.utils.DebugManager;

import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * The application object used as a wrapper for program initialization and ACRA
 * crash reporting service.
 * 
 */
@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY",
		mode = ReportingInteractionMode.NOTIFICATION,
		resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
		resDialogIcon = R.drawable.crashreport_donkey,
		resDialogOkToast = R.string.crash_dialog_ok_toast,
		resDialogText = R.string.crash_dialog_text,
		resDialogTitle = R.string.crash_dialog_title,
		resNotifIcon = R.drawable.icon,
		resNotifText = R.string.crash_notif_text,
		resNotifTickerText = R.string.crash_notif_ticker_text,
		resNotifTitle = R.string.crash_notif_title,
		customReportContent = { ReportField.REPORT_ID,
			  ReportField.APP_VERSION_CODE, 
			  ReportField.APP_VERSION_NAME, 
			  ReportField.PACKAGE_NAME,
			  ReportField.PHONE_MODEL, 
			  ReportField.BRAND, 
			  ReportField.PRODUCT, 
			  ReportField.ANDROID_VERSION, 
			  ReportField.BUILD,
			  ReportField.TOTAL_MEM_SIZE,
			  ReportField.AVAILABLE_MEM_SIZE,
			  ReportField.CUSTOM_DATA,
			  ReportField.IS_SILENT,
			  ReportField.STACK_TRACE,
			  ReportField.INITIAL_CONFIGURATION,
			  ReportField.CRASH_CONFIGURATION,
			  ReportField.DISPLAY,
			  ReportField.USER_COMMENT,
			  ReportField.USER_APP_START_DATE,
			  ReportField.USER_CRASH_DATE,
			  ReportField.INSTALLATION_ID,
			  ReportField.DEVICE_FEATURES,
			  ReportField.ENVIRONMENT,
			  ReportField.SHARED_PREFERENCES,
			  ReportField.SETTINGS_SYSTEM
		}
)

public class PhotoSequenceLiteApplication extends Application {

	// Defaults to false and is only read once, in onCreate, so a later change does not reach the
	// DebugManager.init call.
	public static boolean verboseLogging = false;
	
	// Like verboseLogging, this is read only when onCreate passes it to DebugManager.init.
	public static boolean silentReports = false;
	
	public static boolean notifyOnCrash = false;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		// DebugManager is initialised before super.onCreate, so it is ready before the rest of the
		// application setup runs.
		DebugManager.init(this, verboseLogging, silentReports, notifyOnCrash);
		super.onCreate();
	}
	
}
