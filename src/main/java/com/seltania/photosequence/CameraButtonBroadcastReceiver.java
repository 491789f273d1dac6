/*
 * Broadcast receiver that only writes one debug log line for each broadcast it receives, ignoring
 * the intent's contents.
 */
package com.seltania.photosequence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seltania.utils.DebugManager;

public class CameraButtonBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DebugManager.logDebug("CameraButtonBroadcastReceiver", "In onReceive()");
	}
}
