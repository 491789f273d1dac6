/*
 * Dialog button handler for the no-SD-card dialog that only writes a debug log line; the int
 * argument, named color, is ignored.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

final class NoSdCardDialogListener implements DialogInterface.OnClickListener {

	protected PhotoSequence activity = null;

	protected NoSdCardDialogListener(PhotoSequence activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int color) {
		PhotoSequence.logDebug("PhotoSequence",
				"In onClick of nosdcard dialog");
	}
}
