package com.seltania.photosequence;

import android.view.View;
import android.widget.AdapterView;

final class BorderItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{
    final SequenceEdit sequenceEdit;

    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        String s = "Selected border pos " + i;
        SequenceEdit.logDebug("SequenceEdit", s);
        // Only the border changes. The current layout and flip side are reapplied so the new
        // border shows.
        sequenceEdit.borderIndex = i;
        SequenceEdit sequenceedit1 = sequenceEdit;
        int j = sequenceEdit.layoutIndex;
        int k = sequenceEdit.flipSide;
        SequenceEdit.applyLayout(sequenceedit1, j, k);
    }

    BorderItemClickListener(SequenceEdit sequenceedit)
    {
        super();
        sequenceEdit = sequenceedit;
    }
}
