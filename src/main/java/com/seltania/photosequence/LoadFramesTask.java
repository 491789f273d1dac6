/*
 * Background task that reloads the sequence store with one named sequence while dialog 2 is shown.
 * onPreExecute sets the loading flag and the start time. doInBackground releases all sequences and
 * adds the first name passed. onPostExecute clears the flag, dismisses the dialog, reports the
 * elapsed time and calls completeResume.
 */
package com.seltania.photosequence;

import android.os.AsyncTask;

import java.util.Date;

public final class LoadFramesTask extends AsyncTask {
    final SequenceViewFrames frames;
    Date startTime = null;
    boolean loading = false;

    protected final Object doInBackground(Object... params) {
        String[] sequenceNames = (String[]) params;
        SequenceManager manager = SequenceManager.getInstance();
        // Both steps run only while loading is true, and only onPreExecute sets it to true.
        if (loading) {
            manager.releaseAll();
        }
        if (loading) {
            manager.addSequence(sequenceNames[0]);
        }
        return null;
    }

    protected final void onPostExecute(Object result) {
        this.loading = false;
        try {
            this.frames.dismissDialog(2);
        } catch (IllegalArgumentException e) {
        }
        Date res = new Date();
        // startTime was set in onPreExecute; the difference in milliseconds is tracked after being
        // multiplied by 1000.
        double diffMs = res.getTime() - this.startTime.getTime();
        SequenceViewFrames.logDebug("SequenceViewFrames",
                "Loading completed in " + diffMs + "ms");
        this.frames.trackEvent("PhotoView",
                "GallerySequenceLoadingInNanosec", "",
                (int) (1000.0D * diffMs));
        SequenceViewFrames.completeResume(this.frames);
    }

    public LoadFramesTask(SequenceViewFrames frames) {
        loading = false;
        startTime = null;
        this.frames = frames;
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        loading = false;
    }

    @Override
    protected final void onPreExecute() {
        startTime = new Date();
        loading = true;
        this.frames.showDialog(2);
    }

}
