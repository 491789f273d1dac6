/*
 * Variant of CacheClearTask that shows dialog 1 before the background work, then dismisses it
 * (ignoring a dialog that was never shown) and finishes the SequenceViewFrames activity.
 */
package com.seltania.photosequence;

final class FinishingDismissTask extends CacheClearTask {
    final SequenceViewFrames frames;

    protected final void onPostExecute(Object result) {
        try {
            this.frames.dismissDialog(1);
        } catch (IllegalArgumentException e) {
        }
        this.frames.finish();
    }

    FinishingDismissTask(SequenceViewFrames frames) {
        super();
        this.frames = frames;
    }

    protected final void onPreExecute() {
        frames.showDialog(1);
    }
}
