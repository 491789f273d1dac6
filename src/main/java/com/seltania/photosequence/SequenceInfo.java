package com.seltania.photosequence;

import java.io.File;
import java.sql.Date;

/**
 * Row item info in sequence grid.
 * 
 */
final class SequenceInfo implements Comparable {
	/**
	 * File that goes with this info item.
	 */
	File nameFile = null;

	/**
	 * The directory of this file.
	 */
	File directory = null;

	/**
	 * Constructor
	 * 
	 * @param sequenceNameFile
	 * @param targetDirectory
	 */
	public SequenceInfo(File sequenceNameFile, File targetDirectory) {
		nameFile = sequenceNameFile;
		directory = targetDirectory;
	}

	/**
	 * Extract and return the name.
	 * 
	 * @return
	 */
	public final String getName() {
		// The name is the file name, which compareTo parses as epoch milliseconds.
		return nameFile.getName();
	}

	/**
	 * Accessor.
	 * 
	 * @return
	 */
	public final File getDirectory() {
		return directory;
	}

	/**
	 * As defined in Comparable interface. Newer timestamps sort first.
	 */
	public final int compareTo(Object item) {
		int result = 0; // Default.

		// Raw Comparable, so the type is checked by hand.
		if (!(item instanceof SequenceInfo)) {
			throw new ClassCastException("Not a valid SequenceInfo object!!");
		}

		SequenceInfo other = (SequenceInfo) item;

		String name = nameFile.getName();
		String otherName = other.nameFile.getName();
		Date d1 = null;
		Date d2 = null;
		try {
			// Larger timestamps sort first, e.g. "2000" against "1000" gives -1. A name that does
			// not parse leaves the result at 0.
			d1 = new Date(Long.parseLong(name));
			d2 = new Date(Long.parseLong(otherName));

			if (d1.after(d2)) {
				result = -1;
			} else if (d1.before(d2)) {
				result = 1;
			}
		} catch (Exception e) {
			// Bad input dates... just return 0 (no comparison value)
			// to allow the sort to complete without exception.
		}

		return result;
	}
}
