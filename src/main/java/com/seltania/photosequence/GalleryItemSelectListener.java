package com.seltania.photosequence;

import android.view.View;

import com.seltania.recycledgallery.GalleryItemListener;

/**
 * Item select listener, for triggering the "open sequence" action.
 * 
 */
final class GalleryItemSelectListener implements GalleryItemListener {
    /**
     * Parent gallery instance.
     */
    final SequenceGallery gallery;

    /**
     * Constructor.
     * 
     * @param gallery
     */
    GalleryItemSelectListener(SequenceGallery gallery) {
        this.gallery = gallery;
    }

    /**
     * The select listener.
     */
    @Override
    public final void onItemClick(View v, int p, long id) {
        // Same open action as a tap on the item. p is the adapter position.
        gallery.openSequence(v, p);

    }
}
