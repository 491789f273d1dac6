package com.seltania.photosequence;

import android.view.View;

/**
 * Tertiary button click action.
 * 
 * 
 */
final class GalleryTertiaryClickListener implements View.OnClickListener {
	/**
	 * Parent gallery instance.
	 */
	final SequenceGallery gallery;

	/**
	 * Constructor.
	 */
	GalleryTertiaryClickListener(SequenceGallery gallery) {
		this.gallery = gallery;
	}

	/**
	 * Rotate sequence.
	 */
	public final void onClick(View v) {
		// The third button maps to the rotate action.
		gallery.onRotateClick();
	}
}
