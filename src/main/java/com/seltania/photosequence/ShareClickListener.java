/*
 * Share button handler: it logs a sharing tracking event named after the current layout when
 * getLayoutName returns non-null, then always calls onShareLayoutClick.
 */
package com.seltania.photosequence;

import android.view.View;

final class ShareClickListener
    implements View.OnClickListener
{

    final SequenceEdit sequenceEdit;

    public final void onClick(View view)
    {
        String layoutName = SequenceEdit.getLayoutName(sequenceEdit, sequenceEdit.layoutIndex);
        if(layoutName != null)
        {
            sequenceEdit.trackEvent("PhotoLayout", "LayoutEditSharing", "PhotoLayout_" + layoutName, 0);
        }
        sequenceEdit.onShareLayoutClick();
    }

    ShareClickListener(SequenceEdit sequenceEdit)
    {
        super();
        this.sequenceEdit = sequenceEdit;
    }
}
