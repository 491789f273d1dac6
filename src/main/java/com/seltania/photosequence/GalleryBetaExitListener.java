package com.seltania.photosequence;

import android.content.DialogInterface;

/**
 * BETA exit listener.
 * 
 */
final class GalleryBetaExitListener implements DialogInterface.OnClickListener {
    /**
     * Parent gallery instance.
     */
    final SequenceGallery gallery;

    /**
     * Constructor.
     * 
     * @param param
     */
    GalleryBetaExitListener(SequenceGallery param) {
        gallery = param;
    }

    /**
     * Event handler callback.
     */
    public final void onClick(DialogInterface dialog,
            int which) {
        // Logged before finish so the event is recorded while the gallery is still running.
        SequenceGallery.logEvent(gallery, "BETA", "BETAExit", "");
        gallery.finish();
    }
}
