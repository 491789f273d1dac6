/*
 * Routes messages arriving on the camera worker's looper to CameraManagerThread: each what code
 * calls one thread method, casting msg.obj to the type that method expects, and any unknown code
 * is only reported.
 */
package com.seltania.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import com.seltania.utils.DebugManager;

final class CameraHandler extends Handler {

	final CameraManagerThread thread;

	/**
	 * The no-argument Handler constructor binds to the looper of the constructing thread, so this
	 * must be built on the thread whose looper should run the camera work.
	 */
	CameraHandler(CameraManagerThread thread) {
		super();
		this.thread = thread;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			thread.startCapture();
			break;
		case 2:
			thread.setSurface((SurfaceHolder)msg.obj, false);
			break;
		case 4:
			thread.onTimer();
			break;
		case 8:
			thread.setCaptureUnit((CaptureUnit) msg.obj);
			break;
		case 16:
			thread.setPaused((Boolean)msg.obj);
			break;
		case 17:
			// release the thread's resources and stop its looper
			thread.release();
			Looper.myLooper().quit();
			CameraManagerThread.onHandlerExit();
			break;
		case 18:
			thread.powerMode=msg.arg1;
			thread.updatePowerMode();
			break;
		case 20:
			thread.applyOption((CameraOption) msg.obj);
			break;
		case 24:
			thread.finishCapture();
			break;
		case 32:
			thread.exposureOffsetEnabled = (Boolean) msg.obj;
			break;
		case 33:
			thread.autoFocus();
			break;
		default:
			DebugManager.reportError("CameraManagerThread", "Unknown message type " + msg.what);
			break;
		}
	}

}
