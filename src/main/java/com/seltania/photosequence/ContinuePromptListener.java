package com.seltania.photosequence;

import android.content.DialogInterface;

/**
 * Dialog button deleting all copies of the item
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
        // Clicking deletes all copies of the item through the activity.
        frames.deleteItemAllCopies();
    }
}
