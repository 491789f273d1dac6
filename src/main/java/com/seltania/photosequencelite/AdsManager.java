package com.seltania.photosequencelite;

import android.app.Activity;
import android.widget.LinearLayout;

import com.seltania.utils.DebugManager;
import com.google.ads.AdView;
import com.google.ads.d;
import com.google.ads.g;

/**
 * Handles insertion of Google AdView view into layout and automatically loads
 * the ad.
 * 
 */
public final class AdsManager {

    /** The adview displayed by the activity */
    private AdView adView = null;
   
    /**
     * Constructs a new ads manager and initializes the adview for the given activity.
     *
     * @param _activity the activity showing the ads
     * 
     */
    public AdsManager(final Activity _activity) {
       // The ad view is created once. After destroy it is null, and insertInto then only reports
       // an error.
       this.adView = new AdView(_activity, g.b, "YOUR_AD_UNIT_ID");
    }
    
    /**
     * Adds the adview as a child of the given layout and automatically loads it.
     *
     * @param _layout a Linearlayout to hold the adview
     */
    public final void insertInto(final LinearLayout _layout) {
        if (this.adView == null) {
            DebugManager.reportError("AdsManager", "Invalid adview when inserting ad");
        } else if (_layout == null) {
            DebugManager.reportError("AdsManager", "Invalid layout when inserting ad");
        } else {
            // A view can have only one parent, so a second insertInto on the same manager makes
            // addView throw IllegalStateException.
            _layout.addView(this.adView);
    		final d _request = new d();
    		// This extra request setting is applied only while debugging is enabled.
    		if (DebugManager.getDebugEnabled()) {
    			_request.a(d.a);
    		}
    		// The load starts only after the view is attached to the layout.
    		this.adView.a(_request);
        }
    }
    
    /**
     * Destroys all resources used by this ads manager, including the adview.
     */
    public final void destroy() {
    	if (this.adView != null) {
    		// Clearing the field makes a second destroy do nothing.
    		this.adView.a();
    		this.adView = null;
    	}
    }
    
}
