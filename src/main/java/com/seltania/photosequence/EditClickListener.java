/*
 * View click handler that forwards every click to SequenceEdit.onBackClick and ignores which view
 * was clicked.
 */
package com.seltania.photosequence;

import android.view.View;

final class EditClickListener
    implements View.OnClickListener
{
    final SequenceEdit sequenceEdit;

    public void onClick(View view)
    {
        sequenceEdit.onBackClick();
    }

    EditClickListener(SequenceEdit sequenceEdit)
    {
        super();
        this.sequenceEdit = sequenceEdit;
    }
}
