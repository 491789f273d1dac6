/*
 * Dialog button that opens the store details page for SequenceEdit.getProPackageName() through a
 * VIEW intent. It then records a share-frame tracking event and finishes SequenceEdit. The button
 * index is ignored, so any button wired to it behaves identically.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class BuyShareLiteClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final SequenceEdit sequenceEdit;

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        Uri uri = Uri.parse("http://market.android.com/details?id=" + SequenceEdit.getProPackageName());
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        sequenceEdit.startActivity(intent);
        sequenceEdit.trackEvent("PhotoLayout", "GallerySequenceBuyShareFrameLite", "", 0);
        sequenceEdit.finish();
    }

    BuyShareLiteClickListener(SequenceEdit sequenceedit)
    {
        super();
        sequenceEdit = sequenceedit;
    }
}
