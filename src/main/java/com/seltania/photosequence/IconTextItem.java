/*
 * Holds a text label and a drawable icon, both set once in the constructor and read through
 * getters.
 */
package com.seltania.photosequence;

import android.graphics.drawable.Drawable;

public class IconTextItem {

    private String text;
    private Drawable icon;

    public IconTextItem(String text, Drawable icon) {
        this.text = text;
        this.icon = icon;
    }

    public final String getText() {
        return text;
    }

    public final Drawable getIcon() {
        return icon;
    }
}
