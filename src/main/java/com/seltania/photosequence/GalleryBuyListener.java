/*
 * Dialog button handler that sends the user to the app's market listing: it opens a VIEW intent on
 * a market details URL built from the gallery's package name, logs a BETA buy event and then
 * finishes the gallery.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * BETA app upgrade listener.
 * 
 */
final class GalleryBuyListener implements DialogInterface.OnClickListener {
    /**
     * Parent gallery instance.
     */
    final SequenceGallery gallery;

    /**
     * Constructor.
     * 
     * @param param
     */
    GalleryBuyListener(SequenceGallery param) {
        gallery = param;
    }

    /**
     * Event handler callback.
     */
    public final void onClick(DialogInterface dialog,
            int which) {
        // The id query comes from getPackageName, so the link follows the installed package
        // instead of a fixed string.
        Intent intent = new Intent("android.intent.action.VIEW",
                Uri.parse("http://market.android.com/details?id="
                        + gallery.getPackageName()));
        gallery.startActivity(intent);
        SequenceGallery.logEvent(gallery, "BETA", "BETABuy", "");
        gallery.finish();
    }
}
