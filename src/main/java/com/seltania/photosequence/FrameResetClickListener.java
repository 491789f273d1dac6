/*
 * View click handler that forwards every click to shareSequence on its SequenceViewFrames
 * activity.
 */
package com.seltania.photosequence;

import android.view.View;

final class FrameResetClickListener implements View.OnClickListener {
    final SequenceViewFrames frames;

    FrameResetClickListener(SequenceViewFrames frames) {
        this.frames = frames;
    }

    public final void onClick(View view) {
        frames.shareSequence();

    }
}
