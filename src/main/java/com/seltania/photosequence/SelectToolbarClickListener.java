/*
 * Toolbar button handler that opens the border picker through onBorderClick, logging the same
 * tracking label that the layout-selection button uses.
 */
package com.seltania.photosequence;

import android.view.View;

final class SelectToolbarClickListener
    implements View.OnClickListener
{
    final SequenceEdit sequenceEdit;

    public final void onClick(View view)
    {
        sequenceEdit.trackEvent("PhotoLayout", "LayoutEditSelect", "LayoutSelectToolbar", 0);
        sequenceEdit.onBorderClick();
    }

    SelectToolbarClickListener(SequenceEdit sequenceEdit)
    {
        super();
        this.sequenceEdit = sequenceEdit;
    }
}
