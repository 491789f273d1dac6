/*
 * View click handler that passes the clicked view to openLayoutEditor on its SequenceViewFrames
 * activity.
 */
package com.seltania.photosequence;

import android.view.View;

final class FrameViewClickListener implements View.OnClickListener {
    final SequenceViewFrames frames;

    FrameViewClickListener(SequenceViewFrames frames) {
        this.frames = frames;
    }

    public final void onClick(View view) {
        frames.openLayoutEditor(view);
    }
}
