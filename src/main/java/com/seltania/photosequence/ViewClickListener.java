/*
 * View click handler that passes the clicked view to the activity's onGalleryClick.
 */
package com.seltania.photosequence;

import android.view.View;

final class ViewClickListener implements View.OnClickListener {
	protected PhotoSequence activity = null;

	protected ViewClickListener(PhotoSequence activity) {
		this.activity = activity;
	}

	public final void onClick(final View v) {
		activity.onGalleryClick(v);
	}
}
