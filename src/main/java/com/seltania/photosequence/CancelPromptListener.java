package com.seltania.photosequence;

import android.content.DialogInterface;

/**
 * Dialog button deleting the sequence item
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
        // Clicking deletes the sequence item through the activity.
        frames.deleteSequenceItem();
    }
}
