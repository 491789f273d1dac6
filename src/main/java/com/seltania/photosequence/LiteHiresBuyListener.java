/*
 * Dialog button handler that sends the user to the market page of the pro package, records a
 * PhotoLiteHiresBuy event and finishes the activity.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class LiteHiresBuyListener implements
		DialogInterface.OnClickListener {
	protected PhotoSequence activity = null;

	protected LiteHiresBuyListener(PhotoSequence activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// goto market so that the user can purchase pro mode
		String marketprotarget = "http://market.android.com/details?id="
				+ PhotoSequence.getProPackageName();
		Intent marketpro = new Intent(Intent.ACTION_VIEW,
				Uri.parse(marketprotarget));
		activity.startActivity(marketpro);
		// track
		activity.trackEvent("PhotoSequence", "PhotoLiteHiresBuy", "", 0);
		activity.finish();
	}
}
