/*
 * Variant of CacheClearTask that shows dialog 1 before the background work and dismisses it
 * afterwards, ignoring a dialog that was never shown. Unlike FinishingDismissTask, it leaves the
 * activity open.
 */
package com.seltania.photosequence;

final class ProgressDismissTask extends CacheClearTask {

    final SequenceViewFrames frames;

    protected final void onPostExecute(Object result) {
        try {
            this.frames.dismissDialog(1);
        } catch (IllegalArgumentException e) {
        }
    }

    ProgressDismissTask(SequenceViewFrames frames) {
        super();
        this.frames = frames;
    }

    protected final void onPreExecute() {
        frames.showDialog(1);
    }
}
