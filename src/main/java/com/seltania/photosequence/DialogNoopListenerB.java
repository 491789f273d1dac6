package com.seltania.photosequence;

import android.content.DialogInterface;

final class DialogNoopListenerB
    implements android.content.DialogInterface.OnClickListener
{
    final SequenceEdit sequenceEdit;

    /**
     * Button does nothing further; the dialog simply closes.
     */
    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }

    DialogNoopListenerB(SequenceEdit sequenceedit)
    {
        super();
        sequenceEdit = sequenceedit;
    }
}
