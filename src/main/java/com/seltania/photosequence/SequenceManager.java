package com.seltania.photosequence;

import android.media.ExifInterface;
import android.os.Environment;

import com.seltania.camera.CameraManager;
import com.seltania.utils.DebugManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Class to manage the various sequence sessions and the sequence objects.
 * Maintains a map of sessions to sequence objects. Singleton class.
 * 
 */
public final class SequenceManager {
	/**
	 * Reference to the only instance of this class.
	 */
	private static SequenceManager instance;

	/**
	 * Map of sessions.
	 */
	private HashMap sessions = null;

	/**
	 * Constructor.
	 */
	protected SequenceManager() {
		// Raw map from session name to BitmapCache. Every read needs a cast.
		sessions = new HashMap();
	}

	/**
	 * Singleton method.
	 * 
	 * @return The instance of the only one instance of this class.
	 */
	public static synchronized SequenceManager getInstance() {
		// Synchronized, so concurrent first calls still create only one instance.
		if (instance == null) {
			instance = new SequenceManager();
		}
		return instance;
	}

	/**
	 * Release all currently loaded bitmaps in the session manager for all
	 * cached sequences and drop the sequences from the manager.
	 */
	public final synchronized void releaseAll() {
		// Each cache is cleared before the map is emptied, so bitmaps are freed and not just
		// unreferenced.
		Iterator i = sessions.values().iterator();
		BitmapCache b = null;

		while (i.hasNext()) {
			b = (BitmapCache) i.next();
			b.clear();
		}

		sessions.clear();
	}

	/**
	 * Drop all current bitmaps from the register but keep the sequences,
	 * versus release all, which also removes them.
	 */
	public final synchronized void refreshAll() {
		// Caches stay registered. Only their bitmaps are dropped, so later lookups by name still
		// succeed.
		Iterator i = sessions.values().iterator();
		BitmapCache b = null;

		while (i.hasNext()) {
			b = (BitmapCache) i.next();
			b.releaseBitmaps();
		}
	}

	/**
	 * Add a new session to the list... Make sure the session name has not been
	 * loaded already, or otherwise we will not overwrite it and return an
	 * invalid record instead. Loads previews, but not full-fledged bitmaps of
	 * the original images.
	 * 
	 * @param session
	 * @return true if load failed (because the session was already added)
	 */
	public final boolean addSequence(String session) {
		boolean error = false;

		// A duplicate name returns true. The existing cache is left untouched and no previews
		// load.
		BitmapCache seq = (BitmapCache) sessions.get(session);
		if (seq == null) {
			// The cache must be in the map before loadPreviews, which fetches it back by name.
			sessions.put(session, new BitmapCache(session));
			// -1 and -1 select every frame. false loads previews, not full-size images.
			loadPreviews(session, false, -1, -1);
		} else {
			error = true;
			DebugManager.logDebug("SequenceManager",
					"Sequence is already in the sequence manager: " + session);
		}

		return error;
	}

	/**
	 * Add a new session to the list using sequence load spec... Make sure the
	 * session name has not been loaded already, or otherwise we will not
	 * overwrite it and return an invalid record instead. Loads previews, but
	 * not full-fledged bitmaps of the original images.
	 * 
	 * This version will only load previews for the specified range.
	 * 
	 * @param spec
	 * @return true if load failed (because the session was already added)
	 */
	public final boolean addSequenceFromSpec(LoadParams spec) {
		boolean error = false;

		BitmapCache seq = (BitmapCache) sessions.get(spec.sessionName);
		if (seq == null) {
			sessions.put(spec.sessionName, new BitmapCache(spec.sessionName));
			// The bounds are inclusive and count present files, not file numbers. With PS000,
			// PS002 and PS003 on disk, range 1..1 loads PS002.
			loadPreviews(spec.sessionName, false, spec.minIndex, spec.maxIndex);
		} else {
			error = true;
			DebugManager.logDebug("SequenceManager",
					"Sequence is already in the sequence manager: "
							+ spec.sessionName);
		}

		return error;
	}

	/**
	 * Add a new session to the list... Make sure the session name has not been
	 * loaded already, or otherwise we will not overwrite it and return an
	 * invalid record instead. Also loads previews
	 * 
	 * @param session
	 * @return true if load failed (because the session was already added)
	 */
	public final boolean addSequenceWithPreviews(String session) {
		boolean error = false;

		BitmapCache seq = (BitmapCache) sessions.get(session);
		if (seq == null) {
			sessions.put(session, new BitmapCache(session));
			// true passes fullsize to every addFrame call.
			loadPreviews(session, true, -1, -1);
		} else {
			error = true;
			DebugManager.logDebug("SequenceManager",
					"Sequence is already in the sequence manager: " + session);
		}

		return error;
	}

	/**
	 * call Recursive delete function to delete files
	 * 
	 * @param session
	 */
	public final void removeSequence(String session) {
		String path = PhotoSequence.getSessionDir().toString() + "/" + session;
		File deleteFile = new File(path);

		BitmapCache seq = null;

		seq = (BitmapCache) sessions.get(session);
		if (seq != null) {
			// Files are deleted from disk first, then the map entry is removed.
			deleteTree(deleteFile);
			sessions.remove(session);
		} else {
			DebugManager.logDebug("SequenceManager",
					"Trying to remove a session name not in this session manager: "
							+ session);
			// Not in memory: the tree is deleted only if the directory exists on disk. Otherwise
			// an error is reported.
			if (deleteFile.isDirectory()) {
				// Session is not cached in memory but is on disk... try
				// manual deleteTree...
				deleteTree(new File(PhotoSequence.getSessionDir().toString()
						+ "/" + session));
			} else {
				// Session is not cached in memory and not on disk either...
				DebugManager
						.reportError("SequenceManager",
								"Trying to delete a session not in the sequence manager and not on sd card: "
										+ session);
			}
		}
	}

	/**
	 * Rotate the images of this sequence by 90 degrees. Works by simply
	 * flipping the EXIF flags of the image, its thumbnail and its mini
	 * thumbnail.
	 * 
	 * @param session
	 */
	public final void rotateSequence(String session) {
		// Select all images in the sequence directory
		String inputDirPath = PhotoSequence.getSessionFilePath(session);
		File inputDir = new File(inputDirPath);
		SequenceFileFilter fileFilter = new SequenceFileFilter(this);

		BitmapCache seq = null;
		seq = (BitmapCache) sessions.get(session);

		// getThumbnailDir creates the directory as a side effect.
		File imageDir = SequenceManager.getThumbnailDir(session);
		File files[] = inputDir.listFiles(fileFilter);

		String imageName = null;
		String imagePath = null;
		String sourceBitmapPath = null;
		String sourceMiniBitmapPath = null;
		int offset = 0;
		// k counts matched files and offset counts names tried. The loop ends once every listed
		// file is matched or the offset cap is hit. With PS000 and PS002, offsets 0 to 2 are
		// tried.
		for (int k = 0; k < files.length;) {
			boolean found = false;

			// Names are PS plus a three-digit zero-padded offset, e.g. offset 7 gives PS007.jpg.
			imageName = String.format("%s%03d.jpg", "PS", offset);
			imagePath = String.format("%s/%s%03d.jpg", inputDir
					.getAbsolutePath(), "PS", offset);
			sourceBitmapPath = String.format("%s/%s%03d.jpg", imageDir
					.getAbsolutePath(), "PS", offset);
			sourceMiniBitmapPath = String.format("%s/%s%03d_m.jpg", imageDir
					.getAbsolutePath(), "PS", offset);

			for (File file : files) {
				if (file.getName().equals(imageName)) {
					found = true;
					break;
				}
			}

			// The file at this position exists, rotate thumbnail,
			// preview and temp file to update all 3 locations...
			if (found) {
				DebugManager.logDebug("SequenceManager", "File to rotate: "
						+ imageName);
				// The sequence file, thumbnail and mini thumbnail are rotated separately. A
				// missing copy is only reported by rotateImage.
				SequenceManager.rotateImage(imagePath);

				DebugManager.logDebug("SequenceManager", "File to rotate: "
						+ sourceBitmapPath);
				SequenceManager.rotateImage(sourceBitmapPath);

				DebugManager.logDebug("SequenceManager", "File to rotate: "
						+ sourceMiniBitmapPath);
				SequenceManager.rotateImage(sourceMiniBitmapPath);

				k++;
			} else {
				// A gap in the numbering, e.g. a renamed or removed file.
				// Sample valid file name is => PS123.jpg
				DebugManager.logDebug("SequenceManager",
						"Found file out of sequence... ignoring: " + imageName);
			}

			offset++;

			// Let's not allow endless loops here, cut off max at a reasonable
			// number.
			if (offset > 1000) {
				// A listed .jpg not named PSnnn.jpg never raises k. Without this cap the loop
				// would not end. Offsets 0 to 1000 are tried at most.
				break;
			}
		}
	}

	/**
	 * Rotate the image in the specified path, via ExifInterface
	 * 
	 * @param absolutePath
	 */
	private static void rotateImage(final String absolutePath) {
		// Rotate the content of the image file using EXIF tag editing
		ExifInterface exif = null;
		try {
			// An unreadable file is reported, and the method returns without changing it.
			exif = new ExifInterface(absolutePath);
		} catch (IOException e) {
			DebugManager
					.reportExceptionWithMessage(
							e,
							"SequenceManager",
							"Unable to decode bitmap when rotating. Error fetching exif data");
		}

		// Without EXIF data there is nothing to rotate
		if (exif == null) {
			return;
		}

		// A missing tag reads as NORMAL and so becomes ROTATE_90.
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);

		// Each call adds 90 degrees: NORMAL, 90, 180, 270, then back to NORMAL, so four calls
		// restore the original. Mirrored or unknown values become ROTATE_90, dropping the
		// mirroring.
		switch (orientation) {
		case ExifInterface.ORIENTATION_NORMAL:
			// Top edge of image on top of frame. Rotate to get left
			// edge on top of frame then.
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String
					.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			// Left edge of image on top of frame. Rotate to get left
			// edge on bottom of frame then.
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String
					.valueOf(ExifInterface.ORIENTATION_ROTATE_180));
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			// left edge of image on bottom of frame. Rotate to get left
			// edge on right edge side of frame then.
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String
					.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			// left edge of image on right of frame. Rotate to get left
			// edge on top of frame then.
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String
					.valueOf(ExifInterface.ORIENTATION_NORMAL));
			break;
		default:
			// Any other orientation value... Rotate 90 degrees.
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String
					.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
			break;
		}

		try {
			// A failed save is reported, not rethrown, so the frame's other files are still
			// rotated.
			exif.saveAttributes();
		} catch (IOException e) {
			// Ignore error and carry on...
			DebugManager.reportExceptionWithMessage(e, "SequenceManager",
					"Error while saving exif tags for file " + absolutePath);
		}
	}

	/**
	 * Recursive deleteTree function to delete a directory tree.
	 * 
	 * @param path
	 */
	private void deleteTree(File path) {
		// A path that is a plain file is left in place. Only directories are removed.
		DebugManager.logDebug("SequenceManager", "DELETEPREVIOUS TOP"
				+ path.getPath());

		if (path.isDirectory()) {
			// Children go first because a directory can only be deleted once it is empty.
			String[] children = path.list();
			for (int i = 0; i < children.length; i++) {

				File deleteFile = new File(path, children[i]);
				if (deleteFile.isDirectory()) {
					DebugManager.logDebug("SequenceManager", "Recursive Call"
							+ deleteFile.getPath());
					deleteTree(deleteFile);
				} else {
					DebugManager.logDebug("SequenceManager", "Delete File"
							+ deleteFile.getPath());
					boolean result = deleteFile.delete();
					if (!result) {
						DebugManager.logDebug("SequenceManager", "DELETE FAIL");
					}
				}
			}
			// The result is not checked. The directory stays if any child failed to delete.
			path.delete();

		}
	}

	/**
	 * Load previews from files in a specified folder(session)
	 * 
	 * @param session
	 */
	private boolean loadPreviews(String session, boolean fullsize,
			int minIndex, int maxIndex) {
		String inputDirPath = PhotoSequence.getSessionFilePath(session);
		File inputDir = new File(inputDirPath);
		PreviewFileFilter fileFilter = new PreviewFileFilter(this);
		boolean thumbnailDecoded = false;

		BitmapCache seq = null;
		// The session must already be in the map. The add methods put it there before calling
		// this.
		seq = (BitmapCache) sessions.get(session);

		File imageDir = SequenceManager.getThumbnailDir(session);
		File files[] = inputDir.listFiles(fileFilter);

		String imageName = null;
		String mimageName = null;
		int offset = 0;
		// Same numbering walk and 1000 cap as rotateSequence.
		for (int k = 0; k < files.length;) {
			File file = null;
			boolean found = false;

			// TODO: use a map of filename to File itself, it would be so much
			// simpler...

			imageName = String.format("%s%03d.jpg", "PS", offset);
			mimageName = String.format("%s%03d_m.jpg", "PS", offset);
			for (File currentFile : files) {
				file = currentFile;
				if (file.getName().equals(imageName)) {
					found = true;
					break;
				}
			}

			if (found) {
				DebugManager.logDebug("SequenceManager", "File to preview: "
						+ imageName);

				// Both indexes at -1 means the whole sequence
				if ((minIndex == -1 && maxIndex == -1)
						|| (minIndex <= k && k <= maxIndex)) {
					// The range is inclusive on both ends. thumbnailDecoded becomes true if any addFrame
					// reports it.
					thumbnailDecoded |= seq.addFrame(imageDir, file, mimageName,
							fullsize);
				}

				// k advances for every present file, even one outside the range, so the bounds
				// index present files.
				k++;
			} else {
				// A gap in the numbering, e.g. a renamed or removed file.
				// Sample valid file name is => PS123.jpg
				DebugManager.logDebug("SequenceManager",
						"Found file out of sequence... ignoring: " + imageName);
			}

			offset++;
			// Let's not allow endless loops here, cut off max at a reasonable
			// number.
			if (offset > 1000) {
				break;
			}
		}

		return thumbnailDecoded;
	}

	/**
	 * Get a bitmap cache for the specified session.
	 * 
	 * @param session
	 * @return
	 */
	public final BitmapCache getSequence(String session) {
		BitmapCache bc = null;

		// An unknown session is reported and null is returned, so callers must handle null.
		if (sessions.get(session) != null) {
			bc = (BitmapCache) sessions.get(session);
		} else {
			DebugManager.reportError("SequenceManager", "Invalid session: "
					+ session);
		}
		return bc;
	}

	/**
	 * Get the thumbnails directory of a session, creating it if needed.
	 * 
	 * @param bitmapSession
	 * @return
	 */
	public static File getThumbnailDir(final String bitmapSession) {
		// Layout is external storage, app data path, camera folder, session, then thumbnails.
		StringBuilder pathBuilder = new StringBuilder(Environment
				.getExternalStorageDirectory().toString()).append("/").append(
				PhotoSequence.getAppDataPath()).append("/").append(
				CameraManager.getFolderName()).append("/").append(bitmapSession)
				.append("/").append("thumbnails");
		final String filePath = pathBuilder.toString();

		File imageDir = new File(filePath);
		// Called on every lookup. An existing directory is left as is and the result is not
		// checked.
		imageDir.mkdirs();
		return imageDir;
	}
}
