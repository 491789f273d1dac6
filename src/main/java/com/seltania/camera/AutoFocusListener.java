/*
 * Records how long an autofocus pass took on the shared CameraManager and moves its focus state
 * from 1 or 2 to 3 on success or 4 on failure; only from state 1 is the UI handler also sent
 * message code 64.
 */
package com.seltania.camera;

import android.hardware.Camera;
import android.os.Message;

import com.seltania.utils.DebugManager;

final class AutoFocusListener implements Camera.AutoFocusCallback {

	final CameraManager manager;

	AutoFocusListener(CameraManager manager) {
		this.manager = manager;
	}

	/**
	 * The byte parameter is ignored; this overload only delegates to the one-argument constructor.
	 */
	AutoFocusListener(CameraManager manager, byte dummy0) {
		this(manager);
	}

	@Override
	public final void onAutoFocus(boolean success, Camera camera) {
		manager.focusEndTime = System.currentTimeMillis();
		manager.autoFocusTime = manager.focusEndTime - manager.focusStartTime;
		DebugManager.logDebug("CameraManager", "mAutoFocusTime = " + manager.autoFocusTime + "ms");
		if (manager.focusState == 2) {
			if (success) manager.focusState = 3;
			else manager.focusState = 4;
		} else if (manager.focusState == 1) {
			// tell UI thread to update UI.
			if (manager.handler != null) {
				Message msg = manager.handler.obtainMessage(64);
				manager.handler.sendMessage(msg);
			}
			if (success) manager.focusState = 3;
			else manager.focusState = 4;
		}
	}

}
