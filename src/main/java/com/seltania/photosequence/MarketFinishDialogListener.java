/*
 * Dialog button handler that opens this app's own market page, records an
 * Analytics/PhotoAnalyticsNOTOK event and finishes the activity.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class MarketFinishDialogListener implements
		DialogInterface.OnClickListener {

	protected PhotoSequence activity = null;

	protected MarketFinishDialogListener(PhotoSequence activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// goto market
		String marketprotarget = PhotoSequence.getMarketUrl(activity
				.getPackageName());
		Intent marketpro = new Intent(Intent.ACTION_VIEW,
				Uri.parse(marketprotarget));
		activity.startActivity(marketpro);
		// track
		activity.trackEvent("Analytics", "PhotoAnalyticsNOTOK", "", 0);
		activity.finish();
	}
}
