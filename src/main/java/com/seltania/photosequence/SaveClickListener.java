package com.seltania.photosequence;

import android.view.View;

final class SaveClickListener
    implements View.OnClickListener
{
    final SequenceEdit sequenceEdit;

    public final void onClick(View view)
    {
        String s = SequenceEdit.getLayoutName(sequenceEdit, sequenceEdit.layoutIndex);
        String s1 = null;
        // Tracking is skipped when no layout name exists, but the save still runs. For example,
        // the name Grid is logged as PhotoLayout_Grid.
        if(s != null)
        {
            s1 = "PhotoLayout_" + s;
            sequenceEdit.trackEvent("PhotoLayout", "LayoutEditSaving", s1, 0);
        }
        sequenceEdit.onSaveLayoutClick();
    }

    SaveClickListener(SequenceEdit sequenceedit)
    {
        super();
        sequenceEdit = sequenceedit;
    }
}
