package com.seltania.photosequence;

import java.io.File;
import java.io.FileFilter;

/**
 * Filter preview file list, only returns .jpg files found in the sequence
 * directory.
 * 
 */
final class PreviewFileFilter implements FileFilter {
	/**
	 * Parent manager instance.
	 */
	final SequenceManager manager;

	/**
	 * Constructor.
	 * 
	 * @param manager
	 *            Parent sequence manager
	 */
	PreviewFileFilter(SequenceManager manager) {
		this.manager = manager;
	}

	/**
	 * Filter for files ending in .jpg only.
	 */
	public final boolean accept(File file) {
		// Same test as the sequence filter. loadPreviews still uses only names matching PSnnn.jpg.
		return !file.isDirectory() && file.getName().endsWith(".jpg");
	}
}
