/*
 * Click handler for the frame save error dialog; it only records a tracking event and does nothing
 * else.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

/**
 * Error occured when saving frame
 *
 */
final class SaveFrameErrorListener implements DialogInterface.OnClickListener
{

    final SequenceViewFrames frames;

    SaveFrameErrorListener(SequenceViewFrames frames)
    {
        this.frames= frames;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        frames.trackEvent("PhotoView", "GallerySequenceSaveFrameError", "", 0);
    }
}
