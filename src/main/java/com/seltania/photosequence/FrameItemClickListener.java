/*
 * Item click handler for the effect list: the clicked position is saved as the chosen effect,
 * passed to the engine as the effect index, and used to update the navigation button.
 */
package com.seltania.photosequence;

import android.view.View;
import android.widget.AdapterView;

final class FrameItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final SequenceViewFrames frames;

    FrameItemClickListener(SequenceViewFrames frames) {
        this.frames = frames;

    }

    public final void onItemClick(AdapterView adapterview, View view,
            int position, long id) {
        frames.saveSelectedFx(position);
        frames.engine.selectEffect(position);
        SequenceViewFrames.updateNavigationButton(frames, position);

    }

}
