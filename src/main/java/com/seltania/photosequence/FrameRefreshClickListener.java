/*
 * View click handler that forwards every click to saveSequenceWithFx on its SequenceViewFrames
 * activity.
 */
package com.seltania.photosequence;

import android.view.View;

final class FrameRefreshClickListener implements View.OnClickListener {
    final SequenceViewFrames frames;

    FrameRefreshClickListener(SequenceViewFrames frames) {
        this.frames = frames;

    }

    public final void onClick(View view) {
        frames.saveSequenceWithFx();
    }
}
