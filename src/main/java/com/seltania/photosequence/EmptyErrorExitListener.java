package com.seltania.photosequence;

import android.content.DialogInterface;

/**
 * Listener attached to modal dialog displayed when sequence is empty
 *
 */
final class EmptyErrorExitListener implements DialogInterface.OnClickListener
{
    /**
     * the activity context this dialog was called from (host one)
     */
    final SequenceViewFrames frames;

    /**
     * Main constructor, inits class members
     * @param frames
     */
    EmptyErrorExitListener(SequenceViewFrames frames)
    {
        this.frames= frames;

    }
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        this.frames.trackEvent("PhotoView", "GallerySequenceEmptyError", "", 0);
        // The event is tracked first, then the activity closes; this button offers no way to stay.
        this.frames.finish();
    }
}
