package com.seltania.photosequence;

import android.content.DialogInterface;

/**
 * Listener attached to modal dialog displayed when user decides to abort fx saving
 *
 */
final class AbortSaveListener implements DialogInterface.OnClickListener
{
    /**
     * the activity context this dialog was called from (host one)
     */
    final SequenceViewFrames frames;

    /**
     * Main constructor for the listener
     * @param frames
     */
    AbortSaveListener(SequenceViewFrames frames)
    {
        this.frames= frames;

    }
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        SequenceViewFrames.logDebug("SequenceViewFrames", "Aborting sequence save");
        // Cancels through frames.engine, which must be set when this button is clicked.
        frames.engine.cancelSave();
    }
}
