package com.seltania.photosequence;

import android.content.DialogInterface;

/**
 * The listener for the OK button in the delete confirmation dialog. Upon user
 * acceptance of the deletion message, this will trigger the delete process.
 * 
 */
final class GalleryDeleteConfirmListener implements DialogInterface.OnClickListener {
	/**
	 * Parent gallery instance
	 */
	final SequenceGallery gallery;

	/**
	 * Constructor
	 * 
	 * @param gallery
	 */
	GalleryDeleteConfirmListener(SequenceGallery gallery) {
		this.gallery = gallery;
	}

	/**
	 * Deletes the selected sequence.
	 */
	public final void onClick(DialogInterface dialog,
			int which) {
		// Logged before the index check, so attempts with no valid selection are counted too.
		SequenceGallery
				.logEvent(gallery, "PhotoGallery", "GallerySequenceDelete", "");
		// A negative selectedIndex means nothing usable is selected. It is logged and nothing is
		// deleted.
		if (gallery.selectedIndex >= 0) {
			gallery.deleteSequence(gallery.selectedIndex);
		} else {
			gallery.logError("SequenceGallery",
					"Invalid quick action item when deleting index: "
							+ gallery.selectedIndex);
		}
	}
}
