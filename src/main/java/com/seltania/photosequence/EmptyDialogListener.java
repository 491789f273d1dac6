package com.seltania.photosequence;

import android.content.DialogInterface;

/**
 * Dummy listener, does nothing on click
 *
 */
final class EmptyDialogListener implements DialogInterface.OnClickListener
{
    final SequenceViewFrames frames;

    /**
     * Main constructor
     * @param frames the UI activity this instance is running in
     */
    EmptyDialogListener(SequenceViewFrames frames)
    {
        this.frames= frames;

    }
    /**
     * A dialog button using this listener only closes the dialog.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        //do nothing
    }
}
