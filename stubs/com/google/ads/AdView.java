// Stand-in for the Google AdMob SDK's AdView (com.google.ads): an empty view that logs and keeps its requests, loads nothing.
package com.google.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    public final g size;
    public final String adUnitId;
    public d lastRequest;
    public boolean destroyed;

    public AdView(Activity activity, g size, String adUnitId) {
        super(activity);
        this.size = size;
        this.adUnitId = adUnitId;
    }

    public void a(d request) {
        lastRequest = request;
        Log.i("AdView", "ad request kept, nothing loaded: " + adUnitId);
    }

    public void a() {
        destroyed = true;
        Log.i("AdView", "destroyed " + adUnitId);
    }
}
