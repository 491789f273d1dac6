package com.seltania.photosequence;

import android.view.View;

/**
 * Primary button click action.
 * 
 * 
 */
final class GalleryPrimaryClickListener implements View.OnClickListener {
    /**
     * Parent gallery instance.
     */
    final SequenceGallery gallery;

    /**
     * Constructor.
     * 
     * @param gallery
     */
    GalleryPrimaryClickListener(SequenceGallery gallery) {
        // The listener keeps the gallery reference for its whole lifetime.
        this.gallery = gallery;
    }

    /**
     * Event handler for when user clicks on the primary button.
     */
    public final void onClick(View v) {
        // The primary button maps to the gallery's back action.
        gallery.onBackClick();
    }
}
