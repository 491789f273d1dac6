/*
 * Touch handler for the shutter button that drives a capture session. A press starts one, a
 * release or cancel stops it, and dragging outside the button sets an abort request. Touches are
 * ignored while the camera is not ready, pendingAbort is set, a settings animation runs or
 * key-driven capture is active. A new timestamp-named session is created on each accepted press,
 * and it is deleted again if the camera manager will not start it. The shutterBusy flag, read
 * here, decides whether release and move events act.
 */
package com.seltania.photosequence;

import android.view.MotionEvent;
import android.view.View;

import com.seltania.camera.CaptureUnit;

import java.io.File;

final class ShutterTouchListener implements View.OnTouchListener {

	protected PhotoSequence activity = null;

	protected ShutterTouchListener(PhotoSequence activity) {
		this.activity = activity;
	}

	public final boolean onTouch(final View v, final MotionEvent event) {
		if (!activity.ready) {
			PhotoSequence.logDebug("PhotoSequence",
					"Skipping shutter ontouch because camera is not open yet");
		} else if (activity.pendingAbort) {
			PhotoSequence
					.logDebug(
							"PhotoSequence",
							"Skipping shutter ontouch because camera is capturing or processing");
		} else if (activity.animating) {
			PhotoSequence
					.logDebug("PhotoSequence",
							"Skipping shutter ontouch because running settings animation");
		} else if (activity.frameCaptureActive) {
			PhotoSequence
					.logDebug("PhotoSequence",
							"Skipping shutter ontouch because we are recording with keys");
		} else {
			// The coordinates are relative to the button, so 0 to width-1 and 0 to height-1 are
			// inside.
			int eventX = (int) event.getX();
			int eventY = (int) event.getY();

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// A second down while already busy is logged as an error and not restarted.
				if (!activity.shutterBusy) {
					// before we record any photos, let's
					// make sure that we have enough space
					// available to store photos.
					if (activity.hasEnoughSpace()) {
						if (activity.cameraManager != null) {
							// Each press gets a new timestamp-named session; if startCapturing
							// refuses it, that session is deleted again.
							String sessionName = PhotoSequence.getTimestampString();
							final File sessionFile = PhotoSequence
									.getSessionFile(sessionName);
							final File mirroredFile = SequenceManager
									.getThumbnailDir(sessionName);

							final CaptureUnit unit = new CaptureUnit(
									activity.lastUiState,
									sessionName,
									sessionFile,
									mirroredFile,
									"PhotoSequence Pro");
							final boolean initalized = activity.cameraManager
									.startCapturing(unit);
							if (initalized) {
								PhotoSequence.logDebug(
										"PhotoSequence",
										"Recording frames ...");

								activity.startRecordingFrames();
								activity.shutterButton
										.setBackgroundResource(
												DrawableIds.shutterPressed);
							} else {
								activity.deleteSession(sessionName);
							}
						} else {
							activity.logError("PhotoSequence",
									"Invalid camera manager when recording frames");
						}
					} else {
						activity.showDialog(3);
					}
				} else {
					activity.logError("PhotoSequence",
							"Trying to retrigger a shutter down while recording");
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				// recording started and shutter released
				if (activity.shutterBusy) {
					PhotoSequence.logDebug("PhotoSequence",
							"Stop recording frames because of Motion Event "
									+ event.getAction());
					activity.stopRecordingFrames();
					activity.shutterButton
							.setBackgroundResource(DrawableIds.shutterIdle);
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// track touch event if we are busy capturing
				if (activity.shutterBusy) {
					// With a width of 200, x = -5 or x = 200 is outside and requests an abort,
					// while x = 199 is inside and clears it. The flag is sent to the camera
					// manager on each move while busy.
					if (eventX < 0
							|| eventX >= 0 + v.getWidth()
							|| eventY < 0
							|| eventY >= 0 + v.getHeight()) {
						activity.abortRequested = true;
						activity.shutterButton
								.setBackgroundResource(
										DrawableIds.shutterOutside);
					} else {
						activity.abortRequested = false;
						activity.shutterButton
								.setBackgroundResource(
										DrawableIds.shutterPressed);
					}
					if (activity.cameraManager != null) {
						activity.cameraManager.setAbortRequested(activity.abortRequested);
					}
				}
			}
		}

		// return true so that moving ontouch event works
		return true;
	}
}
