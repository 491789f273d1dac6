/*
 * Receives the JPEG bytes of each picture, restarts the preview and hands the bytes, with the
 * current picture count and capture start time, to a new SaveFrameTask; that task's completion
 * decides whether the next picture is taken.
 */
package com.seltania.camera;

import android.hardware.Camera;

import com.seltania.utils.DebugManager;

final class JpegPictureCallback implements Camera.PictureCallback {

	final CameraManager manager;

	JpegPictureCallback(CameraManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onPictureTaken(final byte[] data, Camera camera) {
		DebugManager.logDebug("CameraManager", "JpegCB.onPictureTaken() called.");
		manager.clearPreviewCallback();
		// The platform camera stops its preview after taking a picture, so it is restarted here
		// before saving.
		manager.startPreview(manager.surfaceHolder, true);
		if (manager.captureUnit != null) {
			CaptureFrame ccframe = new CaptureFrame(manager, manager.captureUnit, data, manager.imagesOverride, manager.captureStartTime);
			CaptureFrame[] ccframes = { ccframe };
			final SaveFrameTask saveTask = new SaveFrameTask(manager);
			saveTask.execute(ccframes);
			manager.prepareTimelapseSession();
		} else {
	        DebugManager.reportError("CameraManager", "Invalid capturing unit in HD picture callback");
	    }
	}
}
