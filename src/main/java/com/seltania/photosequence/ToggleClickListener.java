/*
 * View click handler that forwards to the activity's back-press handling, so the toggle behaves
 * like the back key.
 */
package com.seltania.photosequence;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {

	protected PhotoSequence activity = null;

	protected ToggleClickListener(final PhotoSequence activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.handleBackPress();
	}
}
