/*
 * Click handler for the missing SD card error dialog; it only writes a debug log entry and leaves
 * the activity running.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

/**
 * Dummy listener, used by no sd-card error
 *
 */
final class NoSdCardListener implements DialogInterface.OnClickListener
{
    final SequenceViewFrames frames;

    NoSdCardListener(SequenceViewFrames frames)
    {
        this.frames= frames;

    }
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        //do nothing
        SequenceViewFrames.logDebug("SequenceViewFrames", "In onClick of nosdcard dialog");
    }
}
