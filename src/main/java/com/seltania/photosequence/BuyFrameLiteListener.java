/*
 * Dialog button handler that opens the store details page for the package name from
 * SequenceViewFrames.getProPackageName(), records a tracking event and then closes the host
 * activity.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Listener for modal dialog used to buy frame saving
 *
 */
final class BuyFrameLiteListener implements DialogInterface.OnClickListener
{

    final SequenceViewFrames frames;

    BuyFrameLiteListener(SequenceViewFrames frames)
    {
        this.frames= frames;

    }
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        Uri uri = Uri.parse("http://market.android.com/details?id="+SequenceViewFrames.getProPackageName());
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        this.frames.startActivity(i);
        this.frames.trackEvent("PhotoView", "GallerySequenceBuySaveFrameLite", "", 0);
        // The host activity is finished only after the view intent has been started.
        this.frames.finish();
    }
}
