// Stand-in for ACRA's ErrorReporter (org.acra): keeps custom data and the reported throwables, sends nothing.
package org.acra;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ErrorReporter {
    private static final ErrorReporter instance = new ErrorReporter();
    public final Map<String, String> customData = new HashMap<>();
    public final List<Throwable> reports = new ArrayList<>();

    public static ErrorReporter b() {
        return instance;
    }

    public synchronized void a(String key, String value) {
        customData.put(key, value);
    }

    public synchronized void a(String key) {
        customData.remove(key);
    }

    public synchronized void a(Throwable e) {
        reports.add(e);
        Log.i("ErrorReporter", "report kept, not sent: " + e + " " + customData);
    }
}
