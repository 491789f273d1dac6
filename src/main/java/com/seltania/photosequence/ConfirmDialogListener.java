/*
 * Dialog button handler that opens the settings through the activity for any button; the int
 * argument, named width, is ignored.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

final class ConfirmDialogListener implements DialogInterface.OnClickListener {

	protected PhotoSequence activity = null;

	protected ConfirmDialogListener(PhotoSequence activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int width) {
		activity.showSettings();
	}
}
