package com.seltania.photosequence;

import android.graphics.drawable.Drawable;

/**
 * An icon and text item showing a banner image.
 * 
 */
public final class BannerItem extends IconTextItem {

    /**
     * Instantiates a new banner item.
     * 
     * @param _text the text to display with the banner image
     * @param _thumb the banner image
     */
    public BannerItem(final String _text, final Drawable _thumb) {
        // Adds no state or behaviour. The subtype alone marks the item as a banner.
        super(_text, _thumb);
    }

} // END class
