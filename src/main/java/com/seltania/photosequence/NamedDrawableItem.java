/*
 * Subclass of IconTextItem that passes text and icon through and adds nothing else.
 */
package com.seltania.photosequence;

import android.graphics.drawable.Drawable;

public final class NamedDrawableItem extends IconTextItem {

    public NamedDrawableItem(String text, Drawable icon) {
        super(text, icon);
    }
}
