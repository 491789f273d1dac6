/*
 * Writes one captured JPEG to disk off the UI thread, then on the UI thread reports progress and
 * drives the burst: it increments the manager's picture count and takes the next picture until the
 * count reaches 100 or capture is stopped or paused.
 */
package com.seltania.camera;

import android.os.AsyncTask;
import android.os.Message;

import com.seltania.utils.DebugManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class SaveFrameTask extends AsyncTask<CaptureFrame, Void, Long> {

	final CameraManager manager;

	@Override
	protected final Long doInBackground(CaptureFrame... ccframes) {
		return saveFrame(ccframes);
	}

	/**
	 * Only the first frame is saved, as folder/PS plus the index padded to three digits, so index
	 * 7 becomes PS007.jpg and 1234 becomes PS1234.jpg; a write failure is only reported, so the
	 * elapsed time is still returned and the burst goes on.
	 */
	private static Long saveFrame(CaptureFrame... ccframes) {
		if (ccframes == null) {
	        DebugManager.reportError("CameraManager", "Invalid CC unit list when saving HD frame");
	    }
		CaptureFrame ccframe = ccframes[0];
		if (ccframe == null) {
	        DebugManager.reportError("CameraManager", "Invalid CC unit when saving HD frame");
	    }
		final String mFileName = String.format("%s/%s%03d.%s",
				ccframe.getUnit().getFolder().toString(),
				"PS",
				ccframe.getIndex(), "jpg");
		final File photo = new File(mFileName);
		DebugManager.logDebug("CameraManager","Saving HD file: " + mFileName);
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(photo.getPath());
			try {
				fileOutputStream.write(ccframe.getData());
			} finally {
				fileOutputStream.close();
			}
		} catch (IOException ioe) {
	        DebugManager.reportExceptionWithMessage(ioe, "CameraManager", "Exception in photoCallback");
	    }
		// Milliseconds from capture start to the end of the save.
		long elapsed = System.currentTimeMillis() - ccframe.getTimestamp();
		ccframe.clear();
		return elapsed;
	}

	@Override
	protected final void onPostExecute(final Long result) {
		// tell the UI thread to update UI
		if (manager.handler != null) {
			Message msg = manager.handler.obtainMessage(24);
			msg.arg1 = manager.imagesOverride;
			msg.arg2 = 100;
			msg.obj = -1;
			manager.handler.sendMessage(msg);
		}
		// Float division, so 250 ms gives 4.0 fps and 0 ms gives Infinity rather than an
		// exception.
		double rate = 1.0 / ((float) result / 1000.0);
		DebugManager.logDebug("CameraManager", "Taken HD picture @" + rate + "fps");
		manager.imagesOverride++;
		if (manager.imagesOverride < 100 && manager.capturing && !manager.paused) {
			// take another picture
			manager.takePicture();
		} else {
			// turn off capture
			manager.stopCapturing();
		}
	}

	SaveFrameTask(CameraManager manager) {
		super();
		this.manager = manager;
	}

}
