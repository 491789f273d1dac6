/*
 * Shutter callback that only logs the shutter moment, with no effect on capture state.
 */
package com.seltania.camera;

import android.hardware.Camera;

import com.seltania.utils.DebugManager;

final class ShutterCallbackListener implements Camera.ShutterCallback {

	final CameraManager manager;

	ShutterCallbackListener(CameraManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onShutter() {
		DebugManager.logDebug("CameraManager", "shutterCB.onShutter() called.");
	}

}
