/*
 * Probes once, in a static initializer, which camera APIs the running platform offers and caches
 * the results in static flags and a reflected method. The other helpers consult these: camera
 * counting and back-camera lookup fall back when the probes failed, frame sizing falls back to 12
 * bits per pixel, and the two EXIF writers stamp a date, maker and device model onto a saved JPEG,
 * one of them also setting orientation.
 */
package com.seltania.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Build;
import android.text.format.DateFormat;

import com.seltania.utils.DebugManager;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Date;

public final class CameraUtils {

	private static boolean hasCameraInfo = false;
	private static boolean hasImageFormat = false;
	private static boolean hasCamcorderProfiles = false;
	private static Method getNumberOfCamerasMethod = null;

	static {
		// Each probe sets its flag only if the lookup does not throw; a failure is logged and
		// leaves the feature treated as absent.
		try {
			if (Build.VERSION.SDK_INT < 9) {
				Class.forName("android.hardware.Camera.CameraInfo");
			} else {
				Camera.class.getMethod("getCameraInfo",
						new Class[] { Integer.TYPE, Camera.CameraInfo.class });
			}
			hasCameraInfo = true;
		} catch (Exception exception) {
	        DebugManager.logDebug("CameraUtils", "Camera.CameraInfo not available, falling back");
	        hasCameraInfo = false;
	    }
		try {
			Class.forName("android.media.CamcorderProfile");
			hasCamcorderProfiles = true;
		} catch (Exception exception) {
			DebugManager.logDebug("CameraUtils", "CamcorderProfile not available, falling back");
			hasCamcorderProfiles = false;
		}
		try {
			Class.forName("android.graphics.ImageFormat");
			hasImageFormat = true;
		} catch (Exception exception) {
	        DebugManager.logDebug("CameraUtils", "ImageFormat not available, falling back");
	        hasImageFormat = false;
	    }
		try {
			// Left null when the method is missing, which hasGetNumberOfCameras then reports as
			// false.
			getNumberOfCamerasMethod = Camera.class.getMethod("getNumberOfCameras");
		} catch (NoSuchMethodException exception) {
	        DebugManager.logDebug("CameraUtils", "getNumberOfCameras() method not available");
	    }
    }

	public static boolean isImageFormatAvailable() {
		return hasImageFormat;
	}

	public static boolean hasGetNumberOfCameras() {
		return (getNumberOfCamerasMethod != null);
	}

	public static int getNumberOfCameras() {
		// Starts at 1 so a platform without the method is assumed to have a single camera; any
		// reflection failure yields 0 instead.
		int number = 1;
		if (hasGetNumberOfCameras()) {
			try {
				// The method is static, so the target argument passed to invoke plays no part in
				// dispatch.
				number = (Integer) getNumberOfCamerasMethod.invoke(Camera.class);
			} catch (IllegalArgumentException ex) {
				DebugManager.reportExceptionWithMessage(ex, "CameraUtils", "Illegal argument exception in getNumberOfCameras");
				number = 0;
			} catch (IllegalAccessException ex) {
				DebugManager.reportExceptionWithMessage(ex, "CameraUtils", "Illegal access exception in getNumberOfCameras");
				number = 0;
			} catch (InvocationTargetException ex) {
				DebugManager.reportExceptionWithMessage(ex, "CameraUtils", "Illegal target exception in getNumberOfCameras");
				number = 0;
			}
		}
		return number;
	}

	/**
	 * Returns the index of the first camera facing back, or -1 when none is found; without
	 * CameraInfo it can only return 0, and only when exactly one camera is counted.
	 */
	public static int findBackCamera() {
		int index = -1;
		if (CameraUtils.hasCameraInfo) {
			Camera.CameraInfo ci = new Camera.CameraInfo();
			for (index = 0; index < CameraUtils.getNumberOfCameras(); index++) {
				Camera.getCameraInfo(index, ci);
				if (ci.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					return index;
				}
			}
			// no back-facing camera found
			index = -1;
		} else {
			if (CameraUtils.getNumberOfCameras() == 1) {
				index = 0;
			}
		}
		return index;
	}

	public static int computeFrameSize(int width, int height, int format) {
		if (hasImageFormat) {
			return width * height * ImageFormat.getBitsPerPixel(format) / 8;
		} else {
			// Fallback assumes 12 bits per pixel: 640 by 480 gives 640*480*12/8 = 460800 bytes.
			return width * height * 12 / 8;
		}
	}

	/**
	 * Opens the file's EXIF block, sets time, maker and Build.MODEL, then saves; an open failure
	 * returns without writing and a save failure is only reported.
	 */
	public static void writeExifTags(String pathName, String maker) {
		ExifInterface exif = null;

		try {
			exif = new ExifInterface(pathName);
		} catch (IOException ioe) {
			DebugManager.reportExceptionWithMessage(ioe, "CameraUtils",
					"Error while setting exif tags for file "
							+ pathName);
			return;
		}
		// Uses the colon-separated date layout EXIF expects, stamped with the current time when
		// the tags are written.
		String dt = (String) DateFormat.format("yyyy:MM:dd HH:mm:ss", new Date(System.currentTimeMillis()));
		exif.setAttribute(ExifInterface.TAG_DATETIME, dt);
		exif.setAttribute(ExifInterface.TAG_MAKE,maker);
		exif.setAttribute(ExifInterface.TAG_MODEL,Build.MODEL);
		try {
			exif.saveAttributes();
		} catch (IOException ioe) {
			DebugManager.reportExceptionWithMessage(ioe, "CameraUtils",
					"Error while saving exif tags for file "
							+ pathName);
		}
	}

	public static void writeExifWithOrientation(String pathName, String maker, int orientation) {
		ExifInterface exif = null;

		try {
			exif = new ExifInterface(pathName);
		} catch (IOException ioe) {
			DebugManager.reportExceptionWithMessage(ioe, "CameraUtils",
					"Error while setting exif tags for file "
							+ pathName);
			return;
		}
		String dt = (String) DateFormat.format("yyyy:MM:dd HH:mm:ss", new Date(System.currentTimeMillis()));
		exif.setAttribute(ExifInterface.TAG_DATETIME, dt);
		exif.setAttribute(ExifInterface.TAG_MAKE,maker);
		exif.setAttribute(ExifInterface.TAG_MODEL,Build.MODEL);
		// Bounds are exclusive: 90 or 270 degrees write 6, while 0, 45, 135 and 180 write 1.
		if( (orientation > 45 && orientation < 135) || (orientation > 225 && orientation < 315) ) {
			// Need to flip W and H when the phone is tilted sideways.
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(6));
		} else {
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(1));
		}
		try {
			exif.saveAttributes();
		} catch (IOException ioe) {
			DebugManager.reportExceptionWithMessage(ioe, "CameraUtils",
					"Error while saving exif tags for file "
							+ pathName);
		}
	}

}
