package com.seltania.photosequence;

import android.view.View;

/**
 * Quaternary button click action.
 * 
 * 
 */
final class GalleryQuaternaryClickListener implements View.OnClickListener {
	/**
	 * Parent gallery instance.
	 */
	final SequenceGallery gallery;

	/**
	 * Constructor.
	 */
	GalleryQuaternaryClickListener(SequenceGallery gallery) {
		this.gallery = gallery;
	}

	/**
	 * Event handler for when user clicks on the fourth button.
	 */
	public final void onClick(View v) {
		// The fourth button maps to the share action.
		gallery.onShareClick();
	}
}
