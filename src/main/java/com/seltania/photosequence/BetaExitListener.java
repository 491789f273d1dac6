/*
 * Dialog button handler that records a BETA/BETAExit event and then finishes the activity.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

final class BetaExitListener implements DialogInterface.OnClickListener {

	protected PhotoSequence activity = null;

	protected BetaExitListener(PhotoSequence activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// track
		activity.trackEvent("BETA", "BETAExit", "", 0);
		activity.finish();
	}
}
