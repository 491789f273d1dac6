package com.seltania.photosequence;

import android.content.DialogInterface;

/**
 * Listener attached to modal dialog confirming the deletion of the current sequence
 *
 */
final class ConfirmDeleteListener implements DialogInterface.OnClickListener
{
    /**
     * the activity context this dialog was called from (host one)
     */
    final SequenceViewFrames frames;

    /**
     * Main constructor for the listener
     * @param frames
     */
    ConfirmDeleteListener(SequenceViewFrames frames)
    {
        this.frames= frames;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        this.frames.trackEvent("PhotoView", "GallerySequenceDelete", "", 0);
        // The delete is tracked first; the session name is read at click time and passed to
        // FinishingDismissTask.
        new FinishingDismissTask(this.frames).execute(new String[]{this.frames.sessionName});
    }
}
