/*
 * Static helpers for the Android side of the app: debug memory logging, root and CyanogenMod
 * detection, external storage state and free space, an alert dialog, EXIF-aware bitmap decoding
 * and media scanning. The methods are independent except that getAvailableSpaceMb calls
 * isExternalStorageMounted and isCyanogenMod calls readKernelVersion. No state is shared apart
 * from the log tag. Debug-only behaviour depends on DebugManager.getDebugEnabled().
 */
package com.seltania.photosequence;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.seltania.utils.DebugManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class AndroidUtils {
	private static final String TAG = "PhotoSequence.AndroidUtils";

	/**
	 * Takes a memory snapshot and logs it only when debug is enabled, otherwise returns null.
	 * Passing a previous snapshot also logs the per-field difference, so a caller can chain calls:
	 * for example a Dalvik private dirty of 12000 kb now against 10500 kb before logs 1500.
	 */
	public static Debug.MemoryInfo logMemoryUsage(Debug.MemoryInfo compareInfo) {
		if (DebugManager.getDebugEnabled()) {
			// check memory usage
			Debug.MemoryInfo tmpMemInfo = new Debug.MemoryInfo();
			Debug.getMemoryInfo(tmpMemInfo);
			Log.d(TAG, "Available memory (in kb):");
			Log.d(TAG, "Dalvik: Private [" + tmpMemInfo.dalvikPrivateDirty
					+ "] Pss [" + tmpMemInfo.dalvikPss + "] Shared ["
					+ tmpMemInfo.dalvikSharedDirty + "]");
			Log.d(TAG, "Native: Private [" + tmpMemInfo.nativePrivateDirty
					+ "] Pss [" + tmpMemInfo.nativePss + "] Shared ["
					+ tmpMemInfo.nativeSharedDirty + "]");
			Log.d(TAG, "Other: Private [" + tmpMemInfo.otherPrivateDirty
					+ "] Pss [" + tmpMemInfo.otherPss + "] Shared ["
					+ tmpMemInfo.otherSharedDirty + "]");
			if (compareInfo != null) {
				Log.d(TAG, "Comparing memory (in kb):");
				Log.d(TAG, "Comparing Dalvik: Private ["
						+ (tmpMemInfo.dalvikPrivateDirty - compareInfo.dalvikPrivateDirty)
						+ "] Pss ["
						+ (tmpMemInfo.dalvikPss - compareInfo.dalvikPss)
						+ "] Shared ["
						+ (tmpMemInfo.dalvikSharedDirty - compareInfo.dalvikSharedDirty)
						+ "]");
				Log.d(TAG, "Comparing Native: Private ["
						+ (tmpMemInfo.nativePrivateDirty - compareInfo.nativePrivateDirty)
						+ "] Pss ["
						+ (tmpMemInfo.nativePss - compareInfo.nativePss)
						+ "] Shared ["
						+ (tmpMemInfo.nativeSharedDirty - compareInfo.nativeSharedDirty)
						+ "]");
				Log.d(TAG, "Comparing Other: Private ["
						+ (tmpMemInfo.otherPrivateDirty - compareInfo.otherPrivateDirty)
						+ "] Pss ["
						+ (tmpMemInfo.otherPss - compareInfo.otherPss)
						+ "] Shared ["
						+ (tmpMemInfo.otherSharedDirty - compareInfo.otherSharedDirty)
						+ "]");
			}
			return tmpMemInfo;
		} else {
			return null;
		}
	}

	/**
	 * Returns true if the build tags contain "test-keys" or the Superuser APK file exists,
	 * otherwise false. Any error from the file check is swallowed and counts as not rooted.
	 */
	public static boolean isRooted() {
		// get from build info
		String buildTags = android.os.Build.TAGS;
		if (buildTags != null && buildTags.contains("test-keys")) {
			return true;
		}
		// check if /system/app/Superuser.apk is present
		try {
			File file = new File("/system/app/Superuser.apk");
			if (file.exists()) {
				return true;
			}
		} catch (Throwable e1) {
			// ignore
		}
		return false;
	}

	/**
	 * Runs cat on /proc/version and appends each chunk of up to 1024 bytes to the result. On an
	 * IOException it returns whatever was read before the failure, which is empty if nothing was
	 * read.
	 */
	private static String readKernelVersion() {
		String kernelVersion = "";
		try {
			String strVer = "/proc/version";
			String[] cmd = { "/system/bin/cat", strVer };
			ProcessBuilder pb = new ProcessBuilder(cmd);
			Process process = pb.start();
			InputStream inputStream = process.getInputStream();
			byte bytes[] = new byte[1024];
			int count;
			while ((count = inputStream.read(bytes)) != -1) {
				kernelVersion += new String(bytes, 0, count);
			}
			inputStream.close();
		} catch (IOException e) {
			if (DebugManager.getDebugEnabled()) {
				e.printStackTrace();
			}
		}
		return kernelVersion;
	}

	/**
	 * Reports CyanogenMod when the kernel version text contains "cyanogen" in any letter case. Any
	 * exception, or a missing /proc/version, gives false.
	 */
	public static boolean isCyanogenMod() {
		boolean cyanogenMod = false;
		try {
			if (new File("/proc/version").exists()) {
				String kernelVersion = readKernelVersion();
				if (kernelVersion.toLowerCase().indexOf("cyanogen") != -1) {
					cyanogenMod = true;
				}
			}
		} catch (Exception ex) {
			// whatever happens, default is that we are not on cyanogenmod
		}
		return cyanogenMod;
	}

	/**
	 * Check that the external SD card is present and readable.
	 * 
	 * @param writable
	 *            Whether the storage must also be writable.
	 * @return True if the sdcard is present and has the right permissions.
	 */
	public static boolean isExternalStorageMounted(boolean writable) {
		String state = Environment.getExternalStorageState();

		// A fully mounted card satisfies both modes. A read-only card counts only when writable is
		// false; every other state gives false.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		} else if (!writable && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns free space in megabytes, or 0 when storage is not mounted writable, whatever the
	 * path.
	 */
	public static float getAvailableSpaceMb(String fileSystemPath) {
		float availableSpace = 0;
		if (AndroidUtils.isExternalStorageMounted(true)) {
			StatFs fileSystemStats = new StatFs(fileSystemPath);
			// The casts to long come before the multiplication so that large cards do not overflow
			// int. For example 4096-byte blocks times 25600 free blocks is 104857600 bytes, which
			// gives 100.0 MB.
			long bytesAvailable = (long) fileSystemStats.getBlockSize()
					* (long) fileSystemStats.getAvailableBlocks();
			float MEGABYTE = 1024f * 1024f;
			availableSpace = bytesAvailable / MEGABYTE;
		}
		return availableSpace;
	}
	
	/**
	 * Show a dialog with the specified message and title.
	 * 
	 * @param activity The activity requesting the dialog.
	 * @param title Title of the dialog.
	 * @param message Message to display in the dialog.
	 */
	public static void showAlertDialog(Activity activity, String title,
			String message) {
		// The single neutral OK button uses a FinishClickListener built on the same activity.
		DialogInterface.OnClickListener listener = new FinishClickListener(activity);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Not cancelable, so back or an outside touch cannot close it; the button is the only way
		// out.
		builder.setCancelable(false);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNeutralButton(StringIds.ok, listener);
		builder.create();
		builder.show();
	}
	
	/**
	 * Decodes an image file and applies the EXIF orientation so that the bitmap comes out upright.
	 * RGB_565 uses two bytes per pixel and inPurgeable is set, both to reduce memory use.
	 */
	public static Bitmap decodeRotatedBitmap(String imageFile) {
		BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
		bmpOptions.inPurgeable = true;
		bmpOptions.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
		
		android.graphics.Matrix matrix = new android.graphics.Matrix();
		boolean rotate = false;
		ExifInterface exif = null;
		
		try {
			exif = new ExifInterface(imageFile);
		} catch (IOException e) {
			DebugManager.reportExceptionWithMessage(e, TAG,
					"Unable to decode bitmap. Error fetching exif data.");
		}
		// If the EXIF data cannot be read, the orientation is UNDEFINED, so no rotation is
		// applied.
		int orientation = exif != null ? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL) : ExifInterface.ORIENTATION_UNDEFINED;
		// Only the 90, 180 and 270 degree orientations rotate; mirrored and other values fall
		// through and the image is decoded as is.
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			matrix.postRotate(90);
			rotate = true;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			matrix.postRotate(180);
			rotate = true;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			matrix.postRotate(270);
			rotate = true;
			break;
		}
		if (rotate) {
			// rotate
			Bitmap bitmap = BitmapFactory.decodeFile(imageFile,
					bmpOptions);
			// Builds a rotated, filtered copy and recycles the unrotated bitmap, so two full
			// bitmaps exist only briefly.
			Bitmap result = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			bitmap.recycle();
			return result;
		} else {
			return BitmapFactory.decodeFile(imageFile, bmpOptions);
		}
	}

	/**
	 * Asks the media scanner to index a file. The client is given the connection before connect()
	 * so that the connection is in place before any callback from it.
	 */
	public static void scanMediaFile(Context context, String path) {
		MediaScanClient client = new MediaScanClient(path);
		MediaScannerConnection scanner = new MediaScannerConnection(context,
				client);
		client.scanner = scanner;
		scanner.connect();
	}
}
