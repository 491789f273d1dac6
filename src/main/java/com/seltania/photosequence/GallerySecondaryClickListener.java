package com.seltania.photosequence;

import android.view.View;

/**
 * Secondary button click action.
 * 
 * 
 */
final class GallerySecondaryClickListener implements View.OnClickListener {
    /**
     * Parent gallery instance.
     */
    final SequenceGallery gallery;

    /**
     * Constructor.
     * 
     * @param gallery
     */
    GallerySecondaryClickListener(SequenceGallery gallery) {
        this.gallery = gallery;
    }

    /**
     * Event handler for when user clicks on second button.
     */
    public final void onClick(View v) {
        // The second button maps to the gallery's delete action.
        gallery.onDeleteClick();
    }

}
