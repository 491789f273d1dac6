/*
 * Dialog button listener that finishes the given activity whichever button was pressed; any
 * Activity can be passed in.
 */
package com.seltania.photosequence;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishClickListener implements android.content.DialogInterface.OnClickListener {
	
	private final Activity activity;

	public final void onClick(DialogInterface dialoginterface, int which)
	{
		activity.finish();
	}

	FinishClickListener(Activity act)
	{
		super();
		activity = act;
	}
}
