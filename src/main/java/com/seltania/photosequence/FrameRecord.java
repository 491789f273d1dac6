package com.seltania.photosequence;

import android.graphics.Bitmap;

/**
 * The data structure used to record file information about a frame in a sequence
 * that is being saved.
 */
public final class FrameRecord {

	/*
	 * Members
	 */
	
	/** The full path to the frame bitmap. */
	private String framePath = null;
	
	/** A thumbnail of the frame bitmap. */
	private Bitmap thumbnail = null;
	
	/** The full path to the frame's thumbnail. */
	private String thumbnailPath = null;
	
	/** The full path to the frame's micro thumbnail. */
	private String microThumbnailPath = null;
	
	/** A scaled down preview of the frame bitmap. */
	private Bitmap preview = null;
	
	/** A reference to the micro thumbnail bitmap. */
	private Bitmap microThumbnail = null;

	/**
	 * Creates a new frame record with the given parameters.
	 * 
	 * @param _framePath the full path to the frame bitmap
	 * @param _thumbnailPath the full path to the thumbnail
	 * @param _microThumbnailPath the full path to the micro thumbnail
	 * @param _microThumbnail a reference to the micro thumbnail bitmap
	 */
	public FrameRecord(final String _framePath, final String _thumbnailPath, final String _microThumbnailPath, final Bitmap _microThumbnail) {
		this.framePath = _framePath;
		// Thumbnail and preview always start null, and nothing in this class assigns them later,
		// so getPreview returns null here.
		this.thumbnail = null;
		this.thumbnailPath = _thumbnailPath;
		this.preview = null;
		this.microThumbnailPath = _microThumbnailPath;
		// The image is held by reference, so recycling this record also recycles the bitmap the
		// caller passed in.
		this.microThumbnail = _microThumbnail;
	}
	
	/**
	 * Gets the full path to the frame bitmap.
	 *
	 * @return the full path to the frame bitmap
	 */
	public String getFramePath() {
		return this.framePath;
	}
	
	/**
	 * Gets the full path to the frame's thumbnail.
	 *
	 * @return the full path to the thumbnail
	 */
	public String getThumbnailPath() {
		return this.thumbnailPath;
	}
	
	/**
	 * Gets the preview (scaled down frame bitmap) associated with this record.
	 *
	 * @return the preview associated with this record
	 */
	public Bitmap getPreview() {
		return this.preview;
	}
	
	/**
	 * Gets the full path to the frame's micro thumbnail.
	 *
	 * @return the full path to the micro thumbnail
	 */
	public String getMicroThumbnailPath() {
		return this.microThumbnailPath;
	}
	
	/**
	 * Gets the micro thumbnail bitmap.
	 *
	 * @return the micro thumbnail bitmap
	 */
	public Bitmap getMicroThumbnail() {
		return this.microThumbnail;
	}
	
	/**
	 * Recycle bitmaps associated with this object and set all references
	 * to null after recycle.
	 */
	public void recycle() {
		// After recycle every getter returns null and the bitmaps can no longer be drawn, so the
		// record must not be used again.
		this.framePath = null;
		this.thumbnailPath = null;
		this.microThumbnailPath = null;
		// Each field is cleared after its bitmap is recycled, so calling recycle a second time
		// does nothing.
		if (this.thumbnail != null) {
			this.thumbnail.recycle();
		}
		this.thumbnail = null;
		if (this.preview != null) {
			this.preview.recycle();
		}
		this.preview = null;
		if (this.microThumbnail != null) {
			this.microThumbnail.recycle();
		}
		this.microThumbnail = null;
	}
	
} // END class
