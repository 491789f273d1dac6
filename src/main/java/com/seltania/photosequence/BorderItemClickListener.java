/*
 * Border picker click handler: it stores the tapped position as SequenceEdit.borderIndex, then
 * reapplies the current layout and flip side so the chosen border is drawn.
 */
package com.seltania.photosequence;

import android.view.View;
import android.widget.AdapterView;

final class BorderItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{
    final SequenceEdit sequenceEdit;

    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        SequenceEdit.logDebug("SequenceEdit", "Selected border pos " + position);
        sequenceEdit.borderIndex = position;
        SequenceEdit.applyLayout(sequenceEdit, sequenceEdit.layoutIndex, sequenceEdit.flipSide);
    }

    BorderItemClickListener(SequenceEdit sequenceEdit)
    {
        super();
        this.sequenceEdit = sequenceEdit;
    }
}
