package com.seltania.photosequence;

import android.content.DialogInterface;

/**
 * Listener tracking the "can't wait" answer of the share dialog
 *
 */
final class ShareCantWaitListener implements DialogInterface.OnClickListener
{
    /**
     * the activity context this dialog was called from (host one)
     */
    final SequenceViewFrames frames;

    /**
     * Main constructor for the listener
     * @param frames
     */
    ShareCantWaitListener(SequenceViewFrames frames)
    {
        this.frames= frames;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Only records the answer; the dialog closes and nothing else changes.
        this.frames.trackEvent("PhotoView", "GallerySequenceShareCantWait", "", 0);
    }
}
