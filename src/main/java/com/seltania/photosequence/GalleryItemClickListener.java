package com.seltania.photosequence;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener, for triggering the "open sequence" action when you
 * click on a specific sequence from the gallery view.
 * 
 * 
 */
final class GalleryItemClickListener implements AdapterView.OnItemClickListener {
	/**
	 * Parent gallery instance.
	 */
	final SequenceGallery gallery;

	/**
	 * Constructor
	 * 
	 * @param gallery
	 *            Parent gallery instance.
	 */
	GalleryItemClickListener(SequenceGallery gallery) {
		this.gallery = gallery;
	}

	/**
	 * Item click listener. Just trigger the open sequence action.
	 */
	public final void onItemClick(AdapterView<?> parent, View v,
			int p, long id) {
		// Same action as the item select listener, so tapping and selecting open the same
		// sequence. p is the adapter position.
		gallery.openSequence(v, p);
	}
}
