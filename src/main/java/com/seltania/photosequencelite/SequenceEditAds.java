/*
 * Adds an ad bar to the sequence editor and sends Back to the lite capture screen. onCreate lets
 * the base activity build its screen before placing the ad view in the ads_bar container.
 * onDestroy releases the ad view before the base teardown.
 */
package com.seltania.photosequencelite;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.seltania.photosequence.SequenceEdit;
import com.seltania.utils.DebugManager;

public class SequenceEditAds extends SequenceEdit {

	/** The ads manager for the edit layout */
	private AdsManager adsManager = null;
	
	@Override
    public void onCreate(final Bundle _savedInstanceState) {
		
		// Runs first so the view hierarchy holding ads_bar exists before findViewById looks it up.
		super.onCreate(_savedInstanceState);
		
		/* Initialize the ads manager */
		this.adsManager = new AdsManager(this);
		if (this.adsManager != null) {
			DebugManager.logDebug("SequenceEditAds", "Adding adview to sequence edit");
			final LinearLayout _llayout = (LinearLayout)this.findViewById(R.id.ads_bar);
			this.adsManager.insertInto(_llayout);
		}
		
	}
	
	@Override
	public void onDestroy() {
		if (this.adsManager != null) {
			// The ad view is destroyed before the base activity tears down its views.
			this.adsManager.destroy();
		}
		super.onDestroy();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onBackClick() {
		DebugManager.logDebug("SequenceEditAds", "onBackClick");
		final Intent _intent = new Intent(this.getApplicationContext(), PhotoSequenceLite.class);
		// CLEAR_TOP finishes any activities stacked above an existing capture screen instead of
		// adding a new one; finish then ends this editor as well.
		_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(_intent);
        finish();
	}
	
}
