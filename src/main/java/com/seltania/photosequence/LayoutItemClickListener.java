package com.seltania.photosequence;

import android.view.View;
import android.widget.AdapterView;

final class LayoutItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{
    final SequenceEdit sequenceEdit;

    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        StringBuilder stringbuilder = (new StringBuilder("Selected layout pos ")).append(i).append(" --> ");
        // Position i must be a valid index into layoutNames, or get throws.
        String layoutName = (String)SequenceEdit.layoutNames.get(i);
        String s = stringbuilder.append(layoutName).toString();
        SequenceEdit.logDebug("SequenceEdit", s);
        // Stored before applyLayout, which receives it together with the current flipSide.
        sequenceEdit.layoutIndex = i;
        SequenceEdit sequenceedit1 = sequenceEdit;
        int j = sequenceEdit.layoutIndex;
        int k = sequenceEdit.flipSide;
        SequenceEdit.applyLayout(sequenceedit1, j, k);
    }

    LayoutItemClickListener(SequenceEdit sequenceedit)
    {
        super();
        sequenceEdit = sequenceedit;
    }
}
