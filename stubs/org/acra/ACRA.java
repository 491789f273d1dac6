// Stand-in for the ACRA crash-reporting library (org.acra): it only logs, reports nothing and installs no exception handler.
package org.acra;

import android.app.Application;
import android.util.Log;

public final class ACRA {
    public static Application application;

    public static void init(Application app) {
        application = app;
        org.acra.a.a config = app.getClass().getAnnotation(org.acra.a.a.class);
        Log.i("ACRA", "init " + app.getClass().getName() + (config == null ? "" : ", " + config.w().length + " report fields"));
    }
}
