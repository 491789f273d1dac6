package com.seltania.photosequence;

import android.content.DialogInterface;

/**
 * Dialog button deleting the frames after the selected one
 *
 */
final class ContinuePromptListener implements DialogInterface.OnClickListener
{

    final SequenceViewFrames frames;

    ContinuePromptListener(SequenceViewFrames frames)
    {
        this.frames= frames;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Clicking deletes the frames after the selected one through the activity.
        frames.deleteFramesAfter();
    }
}
