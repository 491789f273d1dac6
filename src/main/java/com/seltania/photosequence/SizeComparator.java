package com.seltania.photosequence;

import android.hardware.Camera;

import java.util.Comparator;

// Orders camera sizes by area, largest first.
final class SizeComparator implements Comparator {
	final PhotoSequence photoSequence;

	SizeComparator(PhotoSequence photoseq)
	{
		super();
		photoSequence = photoseq;
	}

	public final int compare(Object obj, Object obj1)
	{
		Camera.Size size = (Camera.Size)obj;
		Camera.Size size1 = (Camera.Size)obj1;
		int i = size.width * size.height;
		int j = size1.width * size1.height;
		// The negated difference puts larger areas first; equal areas compare as 0.
		return -(i - j);
	}
}
