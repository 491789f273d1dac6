/*
 * Dialog button listener whose click does nothing, so what happens to the dialog is left to the
 * dialog itself; the SequenceEdit reference is only stored.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

final class DialogNoopListenerA
    implements android.content.DialogInterface.OnClickListener
{
    final SequenceEdit sequenceEdit;

    public final void onClick(DialogInterface dialog, int which)
    {
    }

    DialogNoopListenerA(SequenceEdit sequenceEdit)
    {
        super();
        this.sequenceEdit = sequenceEdit;
    }
}
