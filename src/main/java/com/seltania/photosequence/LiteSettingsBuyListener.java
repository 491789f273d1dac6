/*
 * Dialog button handler, the same as the hires buy handler apart from its PhotoLiteSettingsBuy
 * event: it opens the pro market page, tracks the event and finishes the activity.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class LiteSettingsBuyListener implements
		DialogInterface.OnClickListener {
	protected PhotoSequence activity = null;

	protected LiteSettingsBuyListener(PhotoSequence activity) {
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
		activity.trackEvent("PhotoSequence", "PhotoLiteSettingsBuy", "", 0);
		activity.finish();
	}
}
