package com.seltania.photosequence;

import java.io.File;
import java.io.FileFilter;

/**
 * The filter applied to sequence image directory.
 * 
 */
final class SequenceFileFilter implements FileFilter {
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
	SequenceFileFilter(SequenceManager manager) {
		this.manager = manager;
	}

	/**
	 * Filter for files ending in .jpg only.
	 */
	public final boolean accept(File file) {
		// Only plain files whose names end in lowercase .jpg. Subdirectories are skipped.
		return !file.isDirectory() && file.getName().endsWith(".jpg");
	}
}
