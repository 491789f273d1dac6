/*
 * Save button handler: it records a tracking event tagged with the current layout name when
 * getLayoutName returns one, then always starts the save through onSaveLayoutClick.
 */
package com.seltania.photosequence;

import android.view.View;

final class SaveClickListener
    implements View.OnClickListener
{
    final SequenceEdit sequenceEdit;

    public final void onClick(View view)
    {
        String layoutName = SequenceEdit.getLayoutName(sequenceEdit, sequenceEdit.layoutIndex);
        if(layoutName != null)
        {
            sequenceEdit.trackEvent("PhotoLayout", "LayoutEditSaving", "PhotoLayout_" + layoutName, 0);
        }
        sequenceEdit.onSaveLayoutClick();
    }

    SaveClickListener(SequenceEdit sequenceEdit)
    {
        super();
        this.sequenceEdit = sequenceEdit;
    }
}
