package com.seltania.photosequence;

import com.seltania.popup.ItemPopup;

/**
 * Runnable that only dismisses the popup it was built with.
 */
final class RunnableTask implements Runnable {
    final SequenceViewFrames frames;
    private final ItemPopup task;

    RunnableTask(SequenceViewFrames sequenceviewframes, ItemPopup itemPopup) {
        frames = sequenceviewframes;
        task = itemPopup;
    }

    public final void run() {
        task.dismiss();
    }
}
