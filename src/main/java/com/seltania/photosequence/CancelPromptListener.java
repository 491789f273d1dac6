package com.seltania.photosequence;

import android.content.DialogInterface;

/**
 * Dialog button deleting the selected frame
 *
 */
final class CancelPromptListener implements DialogInterface.OnClickListener
{

    final SequenceViewFrames frames;

    CancelPromptListener(SequenceViewFrames frames)
    {
        this.frames= frames;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Clicking deletes the selected frame through the activity.
        frames.deleteSelectedFrame();
    }
}
