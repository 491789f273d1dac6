package com.seltania.photosequence;

import android.content.DialogInterface;

final class InvalidDemoOkListener
    implements android.content.DialogInterface.OnClickListener
{
    final SequenceEdit sequenceEdit;

    /**
     * Button does nothing further; the dialog simply closes.
     */
    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }

    InvalidDemoOkListener(SequenceEdit sequenceedit)
    {
        super();
        sequenceEdit = sequenceedit;
    }
}
