/*
 * Dialog button handler that records a "BETAExit" event and then finishes the SequenceViewFrames
 * activity it was built with.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

final class BetaExitListener2 implements DialogInterface.OnClickListener {
    final SequenceViewFrames frames;

    BetaExitListener2(SequenceViewFrames sequenceviewframes) {
        frames = sequenceviewframes;

    }

    public final void onClick(DialogInterface dialog, int which) {
        frames.trackEvent("BETA", "BETAExit", "", 0);
        frames.finish();
    }
}
