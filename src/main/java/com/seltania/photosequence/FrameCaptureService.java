/*
 * Runs on IntentService's worker thread. It asks the shared CameraManager to begin capture, saves
 * each allocated frame by index, then finishes the capture.
 */
package com.seltania.photosequence;

import android.app.IntentService;
import android.content.Intent;

import com.seltania.camera.CameraManager;

/**
 * Started at message 8: saves every captured frame through the camera manager on a worker thread,
 * then finishes the capture (message 16, or 18 when aborted) and stops itself.
 */
public class FrameCaptureService extends IntentService {

	public FrameCaptureService() {
		super("FrameCaptureService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null handler keeps the activity's handler; while the activity is paused it is detached.
		CameraManager manager = CameraManager.getInstance(null);
		manager.requestCapture();
		// The count is read once, after requestCapture. With 0 frames the loop is skipped and
		// finishCapture still runs.
		int total = manager.getAllocatedImageCount();
		for (int i = 0; i < total; i++) {
			// Frames are saved in index order 0 to total-1, and each call is also given the total.
			manager.saveImage(i, total);
		}
		manager.finishCapture();
	}
}
