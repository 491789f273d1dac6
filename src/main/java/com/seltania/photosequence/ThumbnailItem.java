package com.seltania.photosequence;

import android.graphics.drawable.Drawable;

/**
 * An icon and text item showing a thumbnail.
 * 
 */
public final class ThumbnailItem extends IconTextItem {

    /**
     * Instantiates a new thumbnail item.
     * 
     * @param _text the text to display with the thumbnail
     * @param _thumb the thumbnail drawable
     */
    public ThumbnailItem(final String _text, final Drawable _thumb) {
        // Adds no state or behaviour. The subtype alone marks the item as a thumbnail.
        super(_text, _thumb);
    }

} // END class
