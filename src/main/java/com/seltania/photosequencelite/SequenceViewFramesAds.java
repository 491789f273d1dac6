/*
 * Adds an ad bar to the frame viewer, opens the layout editor in its ad-bearing form, and sends
 * Back to the lite capture screen. onCreate lets the base viewer set up first, then inserts the ad
 * view into ads_bar. onDestroy releases the ad view before the base teardown. The current session
 * name is passed to the editor under "session_name".
 */
package com.seltania.photosequencelite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.seltania.photosequence.SequenceViewFrames;
import com.seltania.utils.DebugManager;

public class SequenceViewFramesAds extends SequenceViewFrames {

	/** The ads manager for the viewer layout */
	private AdsManager adsManager = null;
	
	@Override
    public void onCreate(final Bundle _savedInstanceState) {

		// Must come before the ads_bar lookup so the base viewer's views exist.
		super.onCreate(_savedInstanceState);
		
        /* Initialize the ads manager */
        this.adsManager = new AdsManager(this);
        if (this.adsManager != null) {
            DebugManager.logDebug("SequenceViewAds", "Adding adview to sequence view frames");
            final LinearLayout _llayout = (LinearLayout)this.findViewById(R.id.ads_bar);
            this.adsManager.insertInto(_llayout);
        }
		
	}
	
	@Override
	public void onDestroy() {
		// The ad view is released before the base viewer tears down its views.
		if (this.adsManager != null) {
			this.adsManager.destroy();
		}
		super.onDestroy();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
    public final void openLayoutEditor(final View _v) {
        DebugManager.logDebug("SequenceViewAds", "onLayoutClick");
        /* Track the layout event */
        trackEvent("PhotoView", "GallerySequenceLayout", "", 0);   
        // The editor gets the session name from getSessionName under the same "session_name" key
        // the viewer itself is started with.
        final Intent _intent = new Intent(_v.getContext(), SequenceEditAds.class);
        _intent.putExtra("session_name", this.getSessionName());
        startActivity(_intent);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void goBack() {
		DebugManager.logDebug("SequenceViewAds", "onBackClick");
		final Intent _intent = new Intent(this.getApplicationContext(), PhotoSequenceLite.class);
		// CLEAR_TOP brings back an existing capture screen and finishes the activities above it;
		// finish also ends this viewer.
		_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(_intent);
        finish();
	}

}
