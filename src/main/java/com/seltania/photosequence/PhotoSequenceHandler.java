/*
 * Handles messages posted on the UI thread and turns camera and capture events into activity state
 * changes. These include progress and overlay updates, dialogs, session deletion, event tracking
 * and the start of the frame-saving service. The pendingAbort flag is shared with
 * ShutterTouchListener. Cases 17 and 32 set it, which blocks new shutter presses. Cases 16 (when
 * frames remain), 34 and 36 clear it again. Messages carry their data in arg1, arg2 and obj, with
 * a meaning that depends on the code.
 */
package com.seltania.photosequence;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.seltania.utils.DebugManager;

final class PhotoSequenceHandler extends Handler {

	protected PhotoSequence activity = null;

	protected PhotoSequenceHandler(final PhotoSequence activity) {
		super();
		this.activity = activity;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void handleMessage(final Message msg) {
		// Codes 1 and 64 are accepted and ignored; codes not listed in this switch are logged as
		// errors.
		switch (msg.what) {
		case 1:
		case 64:
			break;
		case 2:
			activity.logError("PhotoSequence", "Unable to open camera");
			AndroidUtils.showAlertDialog(activity,
					activity.getString(StringIds.errorTitle),
					activity.getString(StringIds.errorMessage));
			break;
		case 4:
			PhotoSequence.logDebug("PhotoSequence", "Refreshing preview layout");
			// obj must hold a Double. The ratio is applied only once a preview surface exists;
			// otherwise the message has no effect.
			final double aspectRatio = (Double) msg.obj;
			final int previewWidth = msg.arg1;
			final int previewHeight = msg.arg2;
			if (activity.previewSurface != null) {
				activity.setAspectRatio(aspectRatio);
			}
			break;
		case 8:
			// The progress dialog is shown only when some allocated frames are not yet saved; its
			// maximum is the allocated count.
			if (activity.cameraManager != null) {
				if (activity.cameraManager.getSavedImageCount() < activity.cameraManager
						.getAllocatedImageCount()) {
					activity.showDialog(0);
					if (activity.progressDialog != null) {
						activity.progressDialog.setMax(activity.cameraManager
								.getAllocatedImageCount());
						activity.progressDialog.setProgress(0);
					}
				}
			} else {
				activity.logError("PhotoSequence",
						"Invalid camera manager when starting to save frames");
			}
			// The saving service is started even when the camera manager is null, and it carries
			// the sku as the "psSku" extra.
			Intent serviceIntent = new Intent(activity,
					FrameCaptureService.class);
			serviceIntent.putExtra("psSku", activity.sku);
			activity.startService(serviceIntent);
			break;
		case 16:
			// arg1 is the number of frames kept and obj is the session directory name.
			final int totalToDelete = msg.arg1;
			final String thumbdirname = (String) msg.obj;

			if (totalToDelete > 0) {
				if (activity.progressDialog != null
						&& activity.progressDialog.isShowing()) {
					// dismissDialog throws IllegalArgumentException when dialog 0 was never shown
					// through showDialog, so that case is ignored.
					try {
						activity.dismissDialog(0);
					} catch (IllegalArgumentException iae) {
						// ignore
					}
				}

				// track
				if (totalToDelete > 1) {
					activity.trackEvent("PhotoSequence", "Taken", thumbdirname,
							totalToDelete);
				} else {
					activity.trackEvent("PhotoSequence", "TakenTooFast1",
							thumbdirname, totalToDelete);
				}
				activity.startSessionViewer(thumbdirname);
				// reset shutter press state
				activity.pendingAbort = false;
			} else {
				// show a dialog (all frames were removed)
				activity.showDialog(1);
				PhotoSequence.logDebug("PhotoSequence",
						"Deleting empty sequence " + thumbdirname);
				activity.trackEvent("PhotoSequence", "TakenTooFast0",
						thumbdirname, totalToDelete);
				activity.deleteSession(thumbdirname);
			}
			break;
		case 17:
			PhotoSequence.logDebug("PhotoSequence", "Received msg saving updated");

			if (activity.progressDialog != null
					&& activity.progressDialog.isShowing()) {
				// arg1 is the current saved frame and arg2 the new maximum.
				final int savingInputId = msg.arg1;
				final int savingTargetId = msg.arg2;
				activity.progressDialog.setProgress(savingInputId);
				activity.progressDialog.setMax(savingTargetId);
			}
			// Saving is in progress, so pendingAbort is set to make the shutter ignore touches.
			activity.pendingAbort = true;
			break;
		case 18:
			// arg1 is the frame count and obj the directory name of the aborted session, which is
			// deleted before the progress dialog is closed.
			final int abortedCount = msg.arg1;
			final String abortedDirname = (String) msg.obj;
			PhotoSequence.logDebug("PhotoSequence",
					"Deleting aborted sequence " + abortedDirname);
			activity.deleteSession(abortedDirname);
			if (activity.progressDialog != null
					&& activity.progressDialog.isShowing()) {
				try {
					activity.dismissDialog(0);
				} catch (IllegalArgumentException iae) {
					// ignore
				}
			}
			activity.trackEvent("PhotoSequence", "Abort", abortedDirname,
					abortedCount);
			break;
		case 20:
			if (activity.overlayView != null) {
				final int totalToCapture = msg.arg1;
				activity.overlayView.show(totalToCapture);
			}
			activity.trackEvent("PhotoSequence", "CaptureStart", "", 0);
			break;
		case 24:
			final int inputId = msg.arg1;
			final int outputId = msg.arg2;
			// obj holds an optional Integer key; when it is missing the key defaults to 0, so the
			// sound still plays, and only a negative key suppresses it.
			int inputFrameKey = 0;
			if (msg.obj != null) {
				Integer info = (Integer) msg.obj;
				inputFrameKey = info.intValue();
			}

			if (activity.overlayView != null) {
				activity.overlayView.setProgress(inputId);
			}

			if (inputFrameKey >= 0) {
				activity.playSound(inputFrameKey, inputId,
						outputId);
			}
			break;
		case 32:
			if (activity.overlayView != null) {
				activity.overlayView.hide();
			}
			// Capture stopped: the overlay is hidden, state is reset and the shutter is shown
			// idle. pendingAbort stays set until a later message clears it.
			activity.resetStates();
			if (activity.shutterButton != null) {
				activity.shutterButton.setBackgroundResource(
						DrawableIds.shutterIdle);
			}
			activity.pendingAbort = true;
			activity.trackEvent("PhotoSequence", "CaptureStop", "", 0);
			break;
		case 33:
			// Debug builds with debug logging turned off also get dialog 6 after the camera is
			// prepared.
			activity.prepareCamera();
			// debuggable package while debug logging is off
			if (!DebugManager.getDebugEnabled()
					&& (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				activity.showDialog(6);
			}
			break;
		case 34:
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(activity);
			// The model and obj string are tracked only on the first run; the preference is then
			// written as false so that the event is sent once per install data.
			final boolean firstRun = sp.getBoolean("AppAllResFirstRun", true);
			if (firstRun) {
				String modelInfo = Build.MODEL + ":" + (String) msg.obj;
				activity.trackEvent("PhotoSettings", "ModelAllResSettings",
						modelInfo, 0);
				PhotoSequence.logDebug("PhotoSequence", "All res supported: "
						+ modelInfo);

				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("AppAllResFirstRun", false);
				edit.commit();
			}

			PhotoSequence.doNothing();
			// hide the default presentation
			ImageView splashHider = (ImageView) activity
					.findViewById(ViewIds.splashView);
			// Hides the splash view before starting the camera peekup and unlocking the shutter.
			splashHider.setVisibility(View.GONE);

			// initiate camera peekup
			activity.peekupCamera();
			activity.pendingAbort = false;
			break;
		case 36:
			activity.showDialog(8);
			activity.pendingAbort = false;
			break;
		case 40:
			// there was an error opening the camera preview. Alert the user
			if (!activity.isFinishing()) {
				activity.logError("PhotoSequence",
						"Unable to open camera preview");
				AndroidUtils.showAlertDialog(activity,
						activity.getString(StringIds.errorTitle),
						activity.getString(StringIds.errorMessage));
			}
			break;
		case 66:
			// the camera is open. Let's see if we have a preview surface already
			if (activity.previewHolder != null) {
				// A surface that has not settled is only logged; the holder is applied anyway.
				if (!activity.surfaceReady) {
					activity.logError("PhotoSequence",
							"Starting camera preview before the surface settles");
				}
				// we're good, we can open the preview
				activity.applyPreviewHolder(activity.previewHolder);
			} else {
				activity.logError("PhotoSequence",
						"We have opened the camera (first step) but still don't have a valid surfaceholder");
			}
			// Orientation listeners are enabled whether or not a preview holder was available.
			activity.enableOrientationListeners();
			break;
		default:
			activity.logError("PhotoSequence", "Unknown message type "
					+ msg.what);
			break;
		}
	}
}
