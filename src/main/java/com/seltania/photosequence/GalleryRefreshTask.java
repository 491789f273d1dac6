package com.seltania.photosequence;

/**
 * Async task for refreshing bitmaps in an activity thread.
 * 
 */
final class GalleryRefreshTask extends CacheRefreshTask {
    /**
     * Parent activity.
     */
    final SequenceGallery gallery;

    /**
     * Post execute band. Refresh the view.
     */
    protected final void onPostExecute(Object result) {
        try {
            gallery.dismissDialog(4);
        } catch (IllegalArgumentException ex) {
            // NOTE: swallow this exception and move on
        }

        // The adapter may not exist yet. Listeners are notified before the selection is restored
        // against the refreshed data.
        if (gallery.adapter != null) {
            gallery.adapter.notifyDataSetChanged();
        }
        gallery.restoreSelection();

        // Releases the keep-screen-on set in onPreExecute, so the screen may sleep again.
        if (gallery.recycledGallery != null) {
            gallery.recycledGallery.setKeepScreenOn(false);
        }
    }

    /**
     * Pre-execute band.
     */
    protected final void onPreExecute() {
        gallery.showDialog(4);

        // Keeps the screen on while the refresh runs, only when the gallery view exists.
        if (gallery.recycledGallery != null) {
            gallery.recycledGallery.setKeepScreenOn(true);
        }
    }

    /**
     * Constructor.
     * 
     * @param gallery
     */
    GalleryRefreshTask(SequenceGallery gallery) {
        this.gallery = gallery;
    }
}
