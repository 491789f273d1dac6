/*
 * Raw picture callback that only logs its invocation and discards the raw bytes it is given.
 */
package com.seltania.camera;

import android.hardware.Camera;

import com.seltania.utils.DebugManager;

final class RawPictureCallback implements Camera.PictureCallback {

	final CameraManager manager;

	RawPictureCallback(CameraManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onPictureTaken(byte[] data, Camera camera) {
		DebugManager.logDebug("CameraManager", "PictureRawCB.onPictureTaken() called.");
	}

}
