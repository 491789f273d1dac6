/*
 * Makes the lite capture screen open the ad-bearing gallery and frame viewer activities instead of
 * the base ones, and report its own page name. Each override only starts an activity or returns a
 * constant; the inherited code decides when they are called.
 */
package com.seltania.photosequencelite;

import android.content.Intent;
import android.view.View;

import com.seltania.photosequence.PhotoSequence;
import com.seltania.utils.DebugManager;

public class PhotoSequenceLite extends PhotoSequence
{

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onGalleryClick(final View _v) {
		/* Open the gallery activity if the gallery can be opened */
		DebugManager.logDebug("PhotoSequenceLite", "onGalleryClickAds");
		// The gallery is opened only when canOpenGallery allows it; the event is tracked just
		// before the activity starts.
		if (canOpenGallery()) {
			/* Track the gallery event */
			trackEvent("PhotoSequence", "Gallery", "", 0);   
	    	startActivity(new Intent(_v.getContext(), SequenceGalleryAds.class));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void startSessionViewer(final String _sessionName) {
        // The viewer reads the session under the "session_name" extra key, the same key the
        // gallery and viewer subclasses use.
        final Intent _intent = new Intent(this, SequenceViewFramesAds.class);
        _intent.putExtra("session_name", _sessionName);
        startActivity(_intent);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final String getPageName() {
		return "PhotoSequenceLite";
	}
	
}
