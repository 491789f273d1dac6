/*
 * Adds an ad view to the sequence gallery, opens sequences in the ad-bearing frame viewer, and
 * sends Back to the lite capture screen. onCreate builds the base gallery first, then chooses the
 * ad container by orientation. onDestroy destroys the ad view before the base teardown. The
 * selected position is turned into a sequence name through getSequenceName and passed on as the
 * "session_name" extra.
 */
package com.seltania.photosequencelite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.seltania.photosequence.SequenceGallery;
import com.seltania.utils.DebugManager;

public class SequenceGalleryAds extends SequenceGallery {

	/** The ads manager for the gallery layout */
	private AdsManager adsManager = null;
	
	@Override
    public void onCreate(final Bundle _savedInstanceState) {
		
		super.onCreate(_savedInstanceState);
		
		/* Initialize the ads manager */
		this.adsManager = new AdsManager(this);
		if (this.adsManager != null) {
			LinearLayout _llayout = null;
			DebugManager.logDebug("SequenceGalleryLite", "Adding adview to sequence gallery");
			// In portrait the ad goes into the top bar, which is then made visible. In landscape
			// it shares the sequence info bar, whose visibility is left as it is.
			if (this.isPortrait()) {
				_llayout = (LinearLayout)this.findViewById(R.id.sequence_gallery_top);
				this.adsManager.insertInto(_llayout);
				_llayout.setVisibility(View.VISIBLE);
			} else {
				_llayout = (LinearLayout)this.findViewById(R.id.sequence_info_bar);
				this.adsManager.insertInto(_llayout);
			}
			
		}
		
	}
	
	@Override
	public void onDestroy() {
		// The ad view is destroyed before the base activity releases its views.
		if (this.adsManager != null) {
			this.adsManager.destroy();
		}
		super.onDestroy();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void openSequence(final View _v, final int _selected) {
        /* Start a new activity to view the selected sequence */
        final Intent _intent = new Intent(_v.getContext(), SequenceViewFramesAds.class);
        // getSequenceName maps the gallery position to the name the viewer reads back from the
        // "session_name" extra.
        final String _name = this.getSequenceName(_selected);
        DebugManager.logDebug("SequenceGalleryLite", "Selected gallery idx: " + _selected + " sequence name: " + _name);
        _intent.putExtra("session_name", _name);
        startActivity(_intent);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onBackClick() {
		DebugManager.logDebug("SequenceGalleryLite", "onBackClick");
		final Intent _intent = new Intent(this.getApplicationContext(), PhotoSequenceLite.class);
		// CLEAR_TOP returns to an existing capture screen and drops the activities above it;
		// finish also closes this gallery.
		_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(_intent);
        finish();
	}

}
