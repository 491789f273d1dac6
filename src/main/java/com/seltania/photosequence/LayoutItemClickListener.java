/*
 * Layout picker click handler: it logs the chosen layout name, stores the position as
 * SequenceEdit.layoutIndex and calls applyLayout with the current flip side. The layoutNames
 * lookup runs before the index is stored, so an invalid position throws without changing any
 * state.
 */
package com.seltania.photosequence;

import android.view.View;
import android.widget.AdapterView;

final class LayoutItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{
    final SequenceEdit sequenceEdit;

    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // position must be a valid index into layoutNames, or get throws.
        String layoutName = (String)SequenceEdit.layoutNames.get(position);
        SequenceEdit.logDebug("SequenceEdit", "Selected layout pos " + position + " --> " + layoutName);
        sequenceEdit.layoutIndex = position;
        SequenceEdit.applyLayout(sequenceEdit, sequenceEdit.layoutIndex, sequenceEdit.flipSide);
    }

    LayoutItemClickListener(SequenceEdit sequenceEdit)
    {
        super();
        this.sequenceEdit = sequenceEdit;
    }
}
