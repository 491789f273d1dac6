/*
 * Empty dialog button handler: a click runs no code, and the stored activity is never read.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

	protected PhotoSequence activity = null;

	protected DismissDialogListener(PhotoSequence activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
