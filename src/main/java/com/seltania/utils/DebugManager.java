package com.seltania.utils;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import org.acra.ACRA;
import org.acra.ErrorReporter;

/**
 * All state is static, so one init call sets logging and reporting for the whole process.
 */
public final class DebugManager {

    private static boolean debugEnabled = false;
    private static boolean warnEnabled = false;
    private static boolean errorLogEnabled = false;
    private static boolean reportErrors = false;
    private static boolean reportExceptions = false;
    /**
     * Initializes the debug manager by configuring ACRA and the different levels
     * encapsulating all the Debug and Log calls
     *
     * @param app       the Application class
     * @param logErrors whether errors should be logged or not
     * @param reportErr default for reporting errors, overridden by the stored preference
     * @param reportExc default for reporting exceptions, overridden by the stored preference
     */
    public static void init(Application app, boolean logErrors, boolean reportErr, boolean reportExc ) {
        ACRA.init(app);

        // Debug and warning output are reset to off on every init, so the logDebug calls below
        // print nothing here.
        debugEnabled = false;
        warnEnabled = false;
        errorLogEnabled = logErrors;
        reportErrors = reportErr;
        reportExceptions = reportExc;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

        //Verify if this is the first time and we need to populate preferences with default values
        if (!sp.contains("DebugManagerReportError")) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("DebugManagerReportError", reportErrors).commit();
        } else {
            //Update with the preference values
            reportErrors = sp.getBoolean("DebugManagerReportError", reportErrors);

            logDebug("DebugManager", "Setting report error when loading app to "+reportErrors);
        }

        if (!sp.contains("DebugManagerReportException")) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("DebugManagerReportException", reportExceptions).commit();
        } else {
            //Update with the preference values
            reportExceptions = sp.getBoolean("DebugManagerReportException", reportExceptions);

            logDebug("DebugManager", "Setting report exception when loading app to "+reportExceptions);
        }
    }

    public static boolean getDebugEnabled() {
        return debugEnabled;
    }

    public static boolean getErrorLogEnabled() {
        return errorLogEnabled;
    }

    /*
     * Shortcut for reportError to avoid the clients to deal with logging and reporting
    */
    public static void reportError(String module, String error) {
        // Logging and reporting are checked separately, so an error can be logged, reported, both
        // or neither.
        if (errorLogEnabled) {
            Log.e(module, error);
        }
        if (reportErrors) {
            // The module and error are joined by a colon, for example "Net:timeout".
            ErrorReporter.getInstance().putCustomData("ErrorMessage", module+":"+error);
            ErrorReporter.getInstance().handleException(null);
            ErrorReporter.getInstance().removeCustomData("ErrorMessage");
        } else {
            logDebug("DebugManager", "Error not reported because is disabled");
        }

	}
    
    public static void reportException(Throwable e) {
        if (errorLogEnabled) {
            // e must not be null while error logging is on, because toString is called on it.
            Log.e("DebugManager", "Handling exception "+e.toString());
        }
        if (reportExceptions) {
            ErrorReporter.getInstance().handleException(e);
        } else {
            logDebug("DebugManager", "Exception not reported because is disabled");
        }

	}
        
    public static void reportExceptionWithMessage(Throwable e, String mod, String error) {
        if (errorLogEnabled) {
            Log.e("DebugManager", "Handling exception with msg: "+mod+" | "+error);
        }
        // This is gated by the exception flag, not the error flag, even though a message is
        // attached.
        if (reportExceptions) {
            ErrorReporter.getInstance().putCustomData("ErrorMessage", mod+":"+error);
            ErrorReporter.getInstance().handleException(e);
            ErrorReporter.getInstance().removeCustomData("ErrorMessage");
        } else {
            logDebug("DebugManager", "ExceptionWithMsg not reported because is disabled");
        }

	}

     /*
     * Shortcut for Log.d, only logged when debugging is enabled.
    */
    public static void logDebug(String module, String message) {
        if (debugEnabled) {
            Log.d(module, message);
        }
    }

    /*
    * Shortcut for Log.w, only logged when warnings are enabled.
    */
    public static void logWarning(String module, String message) {
        if (warnEnabled) {
            Log.w(module, message);
        }
    }
}
