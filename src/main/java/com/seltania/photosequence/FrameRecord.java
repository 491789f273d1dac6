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
	private String name = null;
	
	/** A thumbnail of the frame bitmap. */
	private Bitmap thumbnail = null;
	
	/** The name of the frame with the extension stripped. */
	private String title = null;
	
	/** The full path to the frame preview. */
	private String path = null;
	
	/** A scaled down preview of the frame bitmap. */
	private Bitmap preview = null;
	
	/** A reference to the full size frame bitmap. */
	private Bitmap image = null;

	/**
	 * Creates a new frame record with the given parameters.
	 * 
	 * @param _name the full path to the frame bitmap
	 * @param _title the name of the frame (without extension)
	 * @param _path the full path to the frame preview
	 * @param _image a reference to the full size frame bitmap
	 */
	public FrameRecord(final String _name, final String _title, final String _path, final Bitmap _image) {
		this.name = _name;
		// Thumbnail and preview always start null, and nothing in this class assigns them later,
		// so getPreview returns null here.
		this.thumbnail = null;
		this.title = _title;
		this.preview = null;
		this.path = _path;
		// The image is held by reference, so recycling this record also recycles the bitmap the
		// caller passed in.
		this.image = _image;
	}
	
	/**
	 * Gets the full path to the frame bitmap.
	 *
	 * @return the full path to the frame bitmap
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * Gets the name of the frame with the extension stripped.
	 *
	 * @return the name of the frame with the extension stripped
	 */
	public String getTitle() {
		return this.title;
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
	 * Gets the full path to the frame preview.
	 *
	 * @return the full path to the frame preview
	 */
	public String getPath() {
		return this.path;
	}
	
	/**
	 * Gets the full size frame bitmap.
	 *
	 * @return the full size frame bitmap
	 */
	public Bitmap getImage() {
		return this.image;
	}
	
	/**
	 * Recycle bitmaps associated with this object and set all references
	 * to null after recycle.
	 */
	public void recycle() {
		// After recycle every getter returns null and the bitmaps can no longer be drawn, so the
		// record must not be used again.
		this.name = null;
		this.title = null;
		this.path = null;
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
		if (this.image != null) {
			this.image.recycle();
		}
		this.image = null;
	}
	
} // END class
