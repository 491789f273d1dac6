package com.seltania.photosequence;

import android.content.DialogInterface;

/**
 * The callback function executed when a button of the no SD card dialog is
 * clicked.
 */
final class NoSdCardDialogListener2 implements DialogInterface.OnClickListener {
    /**
     * Parent gallery instance.
     */
    final SequenceGallery gallery;

    /**
     * Constructor.
     * 
     * @param gallery
     */
    NoSdCardDialogListener2(SequenceGallery gallery) {
        this.gallery = gallery;
    }

    /**
     * Callback for when a user clicks out of the SD card warning dialog.
     */
    public final void onClick(DialogInterface dialog,
            int which) {
        // Only a debug log. Closing the dialog is left to the dialog itself.
        SequenceGallery.logDebug("SequenceGallery",
                "In onClick of nosdcard dialog");
    }
}
