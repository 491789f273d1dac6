package com.seltania.photosequence;

import android.content.DialogInterface;

final class InvalidSelectionOkListener
    implements android.content.DialogInterface.OnClickListener
{
    final SequenceEdit sequenceEdit;

    /**
     * Button does nothing further; the dialog simply closes.
     */
    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }

    InvalidSelectionOkListener(SequenceEdit sequenceedit)
    {
        super();
        sequenceEdit = sequenceedit;
    }
}
