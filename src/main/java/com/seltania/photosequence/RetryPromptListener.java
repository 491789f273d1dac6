package com.seltania.photosequence;

import android.content.DialogInterface;

/**
 * Dialog button deleting the frames before the selected one
 *
 */
final class RetryPromptListener implements DialogInterface.OnClickListener
{

    final SequenceViewFrames frames;

    RetryPromptListener(SequenceViewFrames frames)
    {
        this.frames= frames;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Clicking deletes the frames before the selected one through the activity.
        frames.deleteFramesBefore();
    }
}
