/*
 * Dialog button handler that records a PhotoLiteHiresDONOTBuy event and nothing more; the activity
 * stays open.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

final class LiteHiresDeclineListener implements
		DialogInterface.OnClickListener {
	protected PhotoSequence activity = null;

	protected LiteHiresDeclineListener(PhotoSequence activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity
				.trackEvent("PhotoSequence", "PhotoLiteHiresDONOTBuy", "", 0);
	}

}
