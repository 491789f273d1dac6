package com.seltania.photosequence;

/**
 * Like the progress variant, but it also closes the screen when the work ends, even if the dialog
 * was already gone.
 */
final class FinishingDismissTask extends CacheClearTask {
    final SequenceViewFrames frames;

    protected final void onPostExecute(Object paramVoid) {
        try {
            this.frames.dismissDialog(1);
        } catch (IllegalArgumentException localIllegalArgumentException) {
        }
        this.frames.finish();
    }

    FinishingDismissTask(SequenceViewFrames sequenceviewframes) {
        super();
        frames = sequenceviewframes;
    }

    FinishingDismissTask(SequenceViewFrames sequenceviewframes, byte byte0) {
        this(sequenceviewframes);

    }

    protected final void onPreExecute() {
        frames.showDialog(1);
    }
}
