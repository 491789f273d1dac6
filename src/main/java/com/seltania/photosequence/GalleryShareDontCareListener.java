package com.seltania.photosequence;

import android.content.DialogInterface;

/**
 * On click listener for "don't care" option from the dialog when attempting to
 * share data.
 * 
 */
final class GalleryShareDontCareListener implements DialogInterface.OnClickListener {
    /**
     * Parent gallery instance
     */
    final SequenceGallery gallery;

    /**
     * Constructor.
     * 
     * @param gallery
     */
    GalleryShareDontCareListener(SequenceGallery gallery) {
        this.gallery = gallery;
    }

    /**
     * Only result is to log the event.
     */
    public final void onClick(DialogInterface dialog,
            int which) {
        // Only records the choice. No share is started here.
        SequenceGallery.logEvent(gallery, "PhotoGallery",
                "GallerySequenceShareDontCare", "");

    }

}
