/*
 * Post-view picture callback that only logs when called; the data it receives is ignored.
 */
package com.seltania.camera;

import android.hardware.Camera;

import com.seltania.utils.DebugManager;

final class PostPictureCallback implements Camera.PictureCallback {

	final CameraManager manager;

	PostPictureCallback(CameraManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onPictureTaken(byte[] data, Camera camera) {
		DebugManager.logDebug("CameraManager", "PicturePostCB.onPictureTaken() called.");
	}

}
