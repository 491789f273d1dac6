/*
 * Dialog button handler that opens the app's store listing with a VIEW intent built from the
 * package name, records a "BETABuy" event through the SequenceViewFrames it holds, and then
 * finishes that activity.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class BetaBuyListener2 implements DialogInterface.OnClickListener {
    final SequenceViewFrames frames;

    BetaBuyListener2(SequenceViewFrames sequenceViewFrames) {
        frames = sequenceViewFrames;
    }

    public final void onClick(DialogInterface dialog, int which) {
        frames.startActivity(new Intent(
                "android.intent.action.VIEW", Uri
                        .parse("http://market.android.com/details?id=" + frames.getPackageName())));
        frames.trackEvent("BETA", "BETABuy", "", 0);
        frames.finish();
    }
}
