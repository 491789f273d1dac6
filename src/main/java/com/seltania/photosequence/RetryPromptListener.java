package com.seltania.photosequence;

import android.content.DialogInterface;

/**
 * Dialog button deleting the sequence frames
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
        // Clicking deletes the sequence frames through the activity.
        frames.deleteSequenceFrames();
    }
}
