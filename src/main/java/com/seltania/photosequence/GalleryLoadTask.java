package com.seltania.photosequence;

/**
 * Async task for loading bitmaps in an activity thread, for gallery.
 * 
 */
final class GalleryLoadTask extends CacheClearTask {
    /**
     * Parent activity.
     */
    final SequenceGallery gallery;

    /**
     * Post execute band.
     */
    protected final void onPostExecute(Object result) {
        try {
            // Throws IllegalArgumentException if no dialog with this id is showing. It is
            // swallowed so completion is not interrupted.
            gallery.dismissDialog(0);
        } catch (IllegalArgumentException ex) {
            // NOTE: swallow this exception and move on
        }
    }

    /**
     * Pre-execute band.
     */
    protected final void onPreExecute() {
        // Shown on the UI thread before the inherited background work starts.
        gallery.showDialog(0);
    }

    /**
     * Constructor.
     */
    GalleryLoadTask(SequenceGallery gallery) {
        this.gallery = gallery;
    }
}
