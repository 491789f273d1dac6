/*
 * Comparator for sorting lists of Camera.Size; it keeps a PhotoSequence reference.
 */
package com.seltania.photosequence;

import android.hardware.Camera;

import java.util.Comparator;

// Orders camera sizes by area, largest first.
final class SizeComparator implements Comparator {
	final PhotoSequence photoSequence;

	SizeComparator(PhotoSequence photoSequence)
	{
		super();
		this.photoSequence = photoSequence;
	}

	/**
	 * Negating first minus second makes larger areas compare as smaller. For example, 640x480
	 * (307200) against 320x240 (76800) gives -230400, so the bigger size sorts first; equal areas
	 * give 0.
	 */
	public final int compare(Object first, Object second)
	{
		Camera.Size firstSize = (Camera.Size)first;
		Camera.Size secondSize = (Camera.Size)second;
		int firstArea = firstSize.width * firstSize.height;
		int secondArea = secondSize.width * secondSize.height;
		return -(firstArea - secondArea);
	}
}
