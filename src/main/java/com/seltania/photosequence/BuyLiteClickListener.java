/*
 * Dialog button that opens the store details page for the package named by
 * SequenceEdit.getProPackageName() through a VIEW intent. It then records a tracking event and
 * finishes SequenceEdit. The button index is ignored, so every button wired to it acts the same.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class BuyLiteClickListener
    implements android.content.DialogInterface.OnClickListener
{
	final SequenceEdit sequenceEdit;

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        Uri uri = Uri.parse("http://market.android.com/details?id=" + SequenceEdit.getProPackageName());
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        sequenceEdit.startActivity(intent);
        sequenceEdit.trackEvent("PhotoView", "GallerySequenceBuyLite", "", 0);
        sequenceEdit.finish();
    }

    BuyLiteClickListener(SequenceEdit sequenceedit)
    {
        super();
        sequenceEdit = sequenceedit;
    }
}
