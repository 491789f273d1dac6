/*
 * Immutable request for a range of frames in one named session. For example, minIndex 2 with
 * maxIndex 4 means three frames: 2, 3 and 4.
 */
package com.seltania.photosequence;

/**
 * Which frames of a session to load: minIndex..maxIndex, both inclusive.
 */
final class LoadParams {
	final String sessionName;
	final int minIndex;
	final int maxIndex;

	LoadParams(String sessionName, int minIndex, int maxIndex) {
		this.sessionName = sessionName;
		this.minIndex = minIndex;
		this.maxIndex = maxIndex;
	}
}
