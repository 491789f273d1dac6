/*
 * View click handler that forwards every click to showDeleteDialog on the SequenceViewFrames
 * activity it holds.
 */
package com.seltania.photosequence;

import android.view.View;

final class FrameActionListener implements View.OnClickListener {
    final SequenceViewFrames frames;

    FrameActionListener(SequenceViewFrames frames) {
        this.frames = frames;

    }

    public final void onClick(View view) {
        frames.showDeleteDialog();
    }

}
