package com.seltania.photosequence;

import android.graphics.Bitmap;

/**
 * The state of an effect save from a sequence: one image, or the whole sequence into a new session.
 * 
 * 
 */
public final class SequenceFrame {
	/**
	 * The parent sequence.
	 */
	private BitmapCache sequence = null;

	/**
	 * The position of this frame in the sequence.
	 */
	private int position = 0;

	/**
	 * The absolute path to the file that holds this frame.
	 */
	private String path = null;

	/**
	 * The file compression percentage 0-100 in this frame.
	 */
	private int quality = 85; // Defaults to normal quality

	/**
	 * Whether this is the save of a single image (at position).
	 */
	private boolean singleImageSave = false;

	/**
	 * Whether this is the save of the whole sequence into a new session.
	 */
	private boolean sequenceSave = false;

	/**
	 * Has the user cancelled the save?
	 */
	private boolean cancelled = false;

	/**
	 * Has the frame been marked as done?
	 */
	private boolean done = false;

	/**
	 * The new session's name (its timestamp) for a sequence save.
	 */
	private String sessionName = null;

	/**
	 * Path prefix of the full-size files of a sequence save.
	 */
	private String framePrefix = null;

	/**
	 * Path prefix of the thumbnails of a sequence save.
	 */
	private String thumbnailPrefix = null;

	/**
	 * Path prefix of the micro thumbnails of a sequence save.
	 */
	private String microThumbnailPrefix = null;

	/**
	 * Has the save fallen back to the smaller frame bitmaps after a failure?
	 */
	private boolean lowResFallback = false;

	/**
	 * Loaded count, compared against the total to tell whether loading is
	 * complete.
	 */
	private int loaded = 0;

	/**
	 * The total number of frames in this sequence.
	 */
	private int total = 0;

	/**
	 * A reference to a miniature bitmap for the image in this frame.
	 */
	private Bitmap thumbnail = null;

	/**
	 * The file name for this frame (no path).
	 */
	private String name = null;

	/**
	 * Constructor.
	 * 
	 * @param seq
	 * @param n
	 * @param pos
	 * @param p
	 * @param q
	 * @param singleImage
	 * @param wholeSequence
	 */
	public SequenceFrame(BitmapCache seq, String n, int pos, String p, int q,
			boolean singleImage, boolean wholeSequence) {
		// Loaded and total both start at 0, so isComplete is already true until setTotal raises
		// the total. No thumbnail bitmap is set here.
		sequence = seq;
		name = n;
		position = pos;
		path = p;
		quality = q;
		singleImageSave = singleImage;
		sequenceSave = wholeSequence;
	}

	/**
	 * Free up space used by this instance... Will not do a garbage collect,
	 * just make object references null and recycle the thumbnail. Drops the
	 * reference to the parent sequence as well.
	 * 
	 */
	public final void reset() {
		// Dropping the parent reference means a reset frame no longer keeps its cache reachable.
		sequence = null;
		sessionName = null;
		framePrefix = null;
		thumbnailPrefix = null;
		microThumbnailPrefix = null;

		position = 0;
		// Same default quality as the field initializer, so a reset frame matches a new one.
		quality = 85;
		lowResFallback = false;
		loaded = 0;
		total = 0;

		path = null;
		name = null;

		// recycle frees the bitmap's pixel memory. Any view still showing this thumbnail must stop
		// using it before reset. The check covers frames that never had a thumbnail.
		if (thumbnail != null) {
			thumbnail.recycle();
		}
		thumbnail = null;

		singleImageSave = false;
		sequenceSave = false;
		cancelled = false;
		done = false;
	}

	/**
	 * Finds out if a frame has been loaded or not.
	 * 
	 * @return
	 */
	public final boolean isComplete() {
		// Compares raw counts, e.g. loaded 3 of total 5 is false and 5 of 5 is true. A fresh or
		// reset frame (0 of 0) counts as complete.
		return loaded >= total;
	}

	/**
	 * Get the parent sequence.
	 * 
	 * @return
	 */
	public final BitmapCache getSequence() {
		return sequence;
	}

	/**
	 * Set the parent sequence.
	 * 
	 * @param s
	 */
	public final void setSequence(BitmapCache s) {
		sequence = s;
	}

	/**
	 * Get the input position in the sequence.
	 * 
	 * @return
	 */
	public final int getPosition() {
		return position;
	}

	/**
	 * @return the path where this frame is stored.
	 */
	public final String getPath() {
		return path;
	}

	/**
	 * @return the name for this frame
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @return the file quality ranging from 0 to 100 for this frame.
	 */
	public final int getQuality() {
		return quality;
	}

	/**
	 * @return whether this is a single image save
	 */
	public final boolean isSingleImageSave() {
		return singleImageSave;
	}

	/**
	 * @return whether this is a whole sequence save
	 */
	public final boolean isSequenceSave() {
		return sequenceSave;
	}

	/**
	 * @return whether the save was cancelled
	 */
	public final boolean isCancelled() {
		return cancelled;
	}

	/**
	 * @param value
	 *            sets the cancelled state of the save
	 */
	public final void setCancelled(boolean value) {
		cancelled = value;
	}

	/**
	 * Has this frame been marked as "done"?
	 * 
	 * @return the done
	 */
	public final boolean isDone() {
		return done;
	}

	/**
	 * Mark the current frame as "done".
	 */
	public final void markDone() {
		// One-way flag: only reset clears done again.
		done = true;
	}

	/**
	 * @return the session name
	 */
	public final String getSessionName() {
		return sessionName;
	}

	/**
	 * @param value
	 *            sets the session name
	 */
	public final void setSessionName(String value) {
		sessionName = value;
	}

	/**
	 * @return the full-size file prefix
	 */
	public final String getFramePrefix() {
		return framePrefix;
	}

	/**
	 * @param value
	 *            sets the full-size file prefix
	 */
	public final void setFramePrefix(String value) {
		framePrefix = value;
	}

	/**
	 * Get the thumbnail prefix.
	 * 
	 * @return
	 */
	public final String getThumbnailPrefix() {
		return thumbnailPrefix;
	}

	/**
	 * Set the thumbnail prefix.
	 * 
	 * @param value
	 */
	public final void setThumbnailPrefix(String value) {
		thumbnailPrefix = value;
	}

	/**
	 * Get the micro thumbnail prefix.
	 * 
	 * @return
	 */
	public final String getMicroThumbnailPrefix() {
		return microThumbnailPrefix;
	}

	/**
	 * Set the micro thumbnail prefix.
	 * 
	 * @param value
	 */
	public final void setMicroThumbnailPrefix(String value) {
		microThumbnailPrefix = value;
	}

	/**
	 * @return whether the save uses the frame bitmaps
	 */
	public final boolean isLowResFallback() {
		return lowResFallback;
	}

	/**
	 * @param value
	 *            whether the save uses the frame bitmaps
	 */
	public final void setLowResFallback(boolean value) {
		lowResFallback = value;
	}

	/**
	 * @return the loaded
	 */
	public final int getLoaded() {
		return loaded;
	}

	/**
	 * @param value
	 *            the loaded to set
	 */
	public final void setLoaded(int value) {
		// No range check. A value above total still makes isComplete true.
		loaded = value;
	}

	/**
	 * @return the total
	 */
	public final int getTotal() {
		return total;
	}

	/**
	 * @param value
	 *            the total to set
	 */
	public final void setTotal(int value) {
		total = value;
	}

	/**
	 * @return the thumbnail
	 */
	public final Bitmap getThumbnail() {
		return thumbnail;
	}

	/**
	 * Called before each frame of a sequence save is written; nothing to prepare.
	 */
	public final void beginFrameSave() {
	}
}
