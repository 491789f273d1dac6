/*
 * View click handler that opens the settings through the activity's showSettings.
 */
package com.seltania.photosequence;

import android.view.View;

final class ControlClickListener implements View.OnClickListener {

	protected PhotoSequence activity = null;

	protected ControlClickListener(PhotoSequence activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.showSettings();
	}
}
