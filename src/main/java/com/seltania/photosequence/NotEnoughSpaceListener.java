/*
 * Click handler for the not enough space error dialog; it only writes a debug log entry and keeps
 * the activity open.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

/**
 * Dummy listener, used by not enough space error
 *
 */
final class NotEnoughSpaceListener implements DialogInterface.OnClickListener
{
    final SequenceViewFrames frames;

    NotEnoughSpaceListener(SequenceViewFrames frames)
    {
        this.frames= frames;

    }
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        //do nothing
        SequenceViewFrames.logDebug("SequenceViewFrames", "In onClick of notenoughspace dialog");
    }
}
