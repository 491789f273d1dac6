/*
 * Dialog button handler that opens the market page for this app's own package name, records a
 * BETA/BETABuy event and then finishes the activity.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class BetaBuyListener implements DialogInterface.OnClickListener {

	protected PhotoSequence activity = null;

	protected BetaBuyListener(PhotoSequence activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// goto market
		String marketprotarget = "http://market.android.com/details?id="
				+ activity.getPackageName();
		Intent marketpro = new Intent(Intent.ACTION_VIEW,
				Uri.parse(marketprotarget));
		activity.startActivity(marketpro);
		// track
		activity.trackEvent("BETA", "BETABuy", "", 0);
		// The market view has already been started, so finishing closes this activity behind it.
		activity.finish();
	}
}
