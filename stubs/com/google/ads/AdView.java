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

    // Measures as a banner (320x50 dp), as the real view does, not as a view filling its parent.
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float dp = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (320 * dp), widthSpec), resolveSize((int) (50 * dp), heightSpec));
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
