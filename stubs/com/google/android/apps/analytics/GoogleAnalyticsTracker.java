// Stand-in for the Google Analytics tracker (com.google.android.apps.analytics): keeps page views and events, sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();
    public String accountId, versionCode, versionName, lastPageView;
    public boolean started;
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    public final Map<Integer, String> customVars = Collections.synchronizedMap(new HashMap<>());

    public static GoogleAnalyticsTracker getInstance() {
        return instance;
    }

    public void setProductVersion(String code, String name) {
        versionCode = code;
        versionName = name;
    }

    public void start(String account, Context context) {
        accountId = account;
        started = true;
        Log.i("GoogleAnalyticsTracker", "start " + account + " for " + context.getClass().getSimpleName());
    }

    public void e() {
        Log.i("GoogleAnalyticsTracker", "e: tracking " + accountId);
    }

    public void d() {
        started = false;
        Log.i("GoogleAnalyticsTracker", "d: stopped " + accountId);
    }

    public void b() {
        Log.i("GoogleAnalyticsTracker", "b: " + events.size() + " events kept, nothing dispatched");
    }

    /**
     * Only the latest page is kept, and it is logged; the real tracker queues a page-view hit for
     * a later dispatch.
     */
    public void trackPageView(String page) {
        lastPageView = page;
        Log.i("GoogleAnalyticsTracker", "page " + page);
    }

    /**
     * The event is kept in memory as one joined string; the real tracker queues an event hit for
     * sending instead.
     */
    public void trackEvent(String category, String action, String label, int value) {
        events.add(category + "/" + action + "/" + label + "/" + value);
    }

    public void setCustomVar(int index, String name, String value) {
        customVars.put(index, name + "=" + value);
    }
}
