/*
 * Relays camera commands to one CameraManager. Each method here forwards to a single manager call,
 * except onTimer, onHandlerExit and updatePowerMode, which only write debug logs. The one piece of
 * state used by a call, captureUnit, must be set through setCaptureUnit before startCapture reads
 * it.
 */
package com.seltania.camera;

import android.view.SurfaceHolder;

import com.seltania.utils.DebugManager;

/**
 * Target of CameraHandler: each call is handed on to the CameraManager member doing that job.
 * onTimer, updatePowerMode and onHandlerExit have no such member and only log.
 */
final class CameraManagerThread {

	private final CameraManager manager;
	/**
	 * Null until setCaptureUnit runs. startCapture passes it to the manager as it stands, null
	 * included.
	 */
	private CaptureUnit captureUnit = null;
	/**
	 * Within this class it is read only by the log line in updatePowerMode.
	 */
	int powerMode = 0;
	boolean exposureOffsetEnabled = false;

	CameraManagerThread(CameraManager manager) {
		this.manager = manager;
	}

	// Starts capturing into the unit given by setCaptureUnit.
	final void startCapture() {
		manager.startCapturing(captureUnit);
	}

	final void setSurface(SurfaceHolder holder, boolean reconfig) {
		manager.startPreview(holder, reconfig);
	}

	final void onTimer() {
		DebugManager.logDebug("CameraManagerThread", "Timer tick");
	}

	final void setCaptureUnit(CaptureUnit unit) {
		captureUnit = unit;
	}

	final void setPaused(boolean paused) {
		manager.setPaused(paused);
	}

	final void release() {
		manager.release();
	}

	/**
	 * Static, so it needs no instance and can still be called after release.
	 */
	static void onHandlerExit() {
		DebugManager.logDebug("CameraManagerThread", "Camera thread looper stopped");
	}

	final void updatePowerMode() {
		DebugManager.logDebug("CameraManagerThread", "Power mode " + powerMode);
	}

	final void applyOption(CameraOption option) {
		manager.setCameraParameter(option);
	}

	final void finishCapture() {
		manager.finishCapture();
	}

	final void autoFocus() {
		manager.refocus();
	}
}
