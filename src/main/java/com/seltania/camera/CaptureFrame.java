/*
 * Bundles one captured picture's bytes with its CaptureUnit, sequence index and capture start time
 * so SaveFrameTask can name the file and measure elapsed time; clear drops the byte buffer and
 * unit once saved.
 */
package com.seltania.camera;

final class CaptureFrame {

	final CameraManager manager;

	private CaptureUnit unit = null;
	private byte[] data = null;
	private int index = 0;
	private long timestamp = 0;

	public CaptureFrame(CameraManager manager,
			final CaptureUnit unit, final byte[] data, int index, final long timestamp) {
		this.manager = manager;
		this.unit = unit;
		this.data = data;
		this.index = index;
		this.timestamp = timestamp;
	}

	public final CaptureUnit getUnit() {
		return unit;
	}
	public final byte[] getData() {
		return data;
	}
	public final int getIndex() {
		return index;
	}
	public final long getTimestamp() {
		return timestamp;
	}

	public final void clear() {
		data = null;
		unit = null;
		index = 0;
		timestamp = 0;
	}

}
