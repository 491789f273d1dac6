/*
 * Toolbar button handler that records a layout-selection tracking event and opens the layout
 * picker through SequenceEdit.onLayoutClick.
 */
package com.seltania.photosequence;

import android.view.View;

final class SelectLayoutClickListener
    implements View.OnClickListener
{
    final SequenceEdit sequenceEdit;

    public final void onClick(View view)
    {
        sequenceEdit.trackEvent("PhotoLayout", "LayoutEditSelect", "LayoutSelectToolbar", 0);
        sequenceEdit.onLayoutClick();
    }

    SelectLayoutClickListener(SequenceEdit sequenceEdit)
    {
        super();
        this.sequenceEdit = sequenceEdit;
    }
}
