/*
 * View click handler that forwards every click to toggleFxList on its SequenceViewFrames activity.
 */
package com.seltania.photosequence;

import android.view.View;

final class FrameInfoClickListener implements View.OnClickListener {
    final SequenceViewFrames frames;

    FrameInfoClickListener(SequenceViewFrames frames) {
        this.frames = frames;
    }

    public final void onClick(View view) {
        frames.toggleFxList();
    }
}
