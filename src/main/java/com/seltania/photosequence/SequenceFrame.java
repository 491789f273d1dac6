package com.seltania.photosequence;

import android.graphics.Bitmap;

/**
 * A specific frame instance in a given sequence.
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
	 * Whether the frame has been cached by the backend engine.
	 */
	private boolean cached = false;

	/**
	 * Is a thumbnail small version of this frame available?
	 */
	private boolean thumbnailed = false;

	/**
	 * Is this frame selected?
	 */
	private boolean selected = false;

	/**
	 * Has the frame been marked as done?
	 */
	private boolean done = false;

	/**
	 * Text title for this frame.
	 */
	private String title = null;

	/**
	 * Text subtitle for this frame.
	 */
	private String subtitle = null;

	/**
	 * The caption for this frame.
	 */
	private String caption = null;

	/**
	 * The hidden note for this frame.
	 */
	private String note = null;

	/**
	 * Has this frame been modified by the user?
	 */
	private boolean modified = false;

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
	 * @param c
	 * @param t
	 */
	public SequenceFrame(BitmapCache seq, String n, int pos, String p, int q,
			boolean c, boolean t) {
		// Loaded and total both start at 0, so isComplete is already true until setTotal raises
		// the total. No thumbnail bitmap is set here.
		sequence = seq;
		name = n;
		position = pos;
		path = p;
		quality = q;
		cached = c;
		thumbnailed = t;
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
		title = null;
		subtitle = null;
		caption = null;
		note = null;

		position = 0;
		// Same default quality as the field initializer, so a reset frame matches a new one.
		quality = 85;
		modified = false;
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

		cached = false;
		thumbnailed = false;
		selected = false;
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
	 * @return whether the frame has been cached by the backend engine
	 */
	public final boolean isCached() {
		return cached;
	}

	/**
	 * @return whether the frame has been thumbnailed by the backend engine
	 */
	public final boolean isThumbnailed() {
		return thumbnailed;
	}

	/**
	 * @return the selected state for this frame
	 */
	public final boolean isSelected() {
		return selected;
	}

	/**
	 * @param value
	 *            sets the selected state for this frame
	 */
	public final void setSelected(boolean value) {
		selected = value;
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
	 * @return the title
	 */
	public final String getTitle() {
		return title;
	}

	/**
	 * @param t
	 *            sets the title
	 */
	public final void setTitle(String t) {
		title = t;
	}

	/**
	 * @return the subtitle
	 */
	public final String getSubtitle() {
		return subtitle;
	}

	/**
	 * @param st
	 *            sets the subtitle
	 */
	public final void setSubtitle(String st) {
		subtitle = st;
	}

	/**
	 * Get the caption for this frame.
	 * 
	 * @return
	 */
	public final String getCaption() {
		return caption;
	}

	/**
	 * Set the caption for this frame.
	 * 
	 * @param vCap
	 */
	public final void setCaption(String vCap) {
		caption = vCap;
	}

	/**
	 * Get the hidden note for this frame.
	 * 
	 * @return
	 */
	public final String getNote() {
		return note;
	}

	/**
	 * Set the hidden note for this frame.
	 * 
	 * @param n
	 */
	public final void setNote(String n) {
		note = n;
	}

	/**
	 * @return the modified
	 */
	public final boolean isModified() {
		return modified;
	}

	/**
	 * @param value
	 *            the modified to set
	 */
	public final void setModified(boolean value) {
		modified = value;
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
