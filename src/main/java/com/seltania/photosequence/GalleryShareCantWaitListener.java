package com.seltania.photosequence;

import android.content.DialogInterface;

/**
 * On click listener for "can't wait" option from the dialog when attempting to
 * share and the main loading thread is running.
 * 
 */
final class GalleryShareCantWaitListener implements DialogInterface.OnClickListener {
    /**
     * Parent gallery instance
     */
    final SequenceGallery gallery;

    /**
     * Constructor
     * 
     * @param gallery
     */
    GalleryShareCantWaitListener(SequenceGallery gallery) {
        this.gallery = gallery;
    }

    /**
     * Logs the event.
     */
    public final void onClick(DialogInterface dialog,
            int which) {
        // Only records the choice. No share is started from this listener.
        SequenceGallery
                .logEvent(gallery, "PhotoGallery",
                        "GallerySequenceShareCantWait", "");
    }
}
