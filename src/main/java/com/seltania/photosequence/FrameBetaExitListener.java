package com.seltania.photosequence;

import android.content.DialogInterface;

/**
 * Dialog button that records the exit choice and closes the screen, opening nothing else.
 */
final class FrameBetaExitListener implements DialogInterface.OnClickListener {
    final SequenceViewFrames frames;

    FrameBetaExitListener(SequenceViewFrames sequenceviewframes) {
        frames = sequenceviewframes;

    }

    public final void onClick(DialogInterface dialog, int which) {
        frames.trackEvent("BETA", "BETAExit", "", 0);
        frames.finish();
    }
}
