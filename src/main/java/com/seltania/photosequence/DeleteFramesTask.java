/*
 * Background task that deletes frames from one sequence and then updates the gallery of
 * SequenceViewFrames. onPreExecute stamps the start time and shows dialog 4. doInBackground
 * removes frames according to the request's mode. onPostExecute picks the new selected index,
 * refreshes the thumbnails, dismisses the dialog and reports the elapsed time. Only the first
 * SaveTaskParams passed to execute is used.
 */
package com.seltania.photosequence;

import android.os.AsyncTask;

import java.util.Date;

final class DeleteFramesTask extends AsyncTask {
    final SequenceViewFrames frames;
    Date startTime = null;

    protected final Object doInBackground(Object... params) {
        SaveTaskParams requests[] = (SaveTaskParams[]) params;
        SequenceManager manager = SequenceManager.getInstance();
        SaveTaskParams request = requests[0];
        // A sequence with one frame or fewer is left untouched, so deletion never empties it; the
        // request is still returned so the UI step runs.
        if (manager.getSequence(request.sequenceId).size() > 1) {
            if (request.mode == 1) {
                manager.getSequence(request.sequenceId).removeFrame(
                        request.frameIndex);
            } else if (request.mode == 2) {
                manager.getSequence(request.sequenceId).removeFramesBefore(
                        request.frameIndex);
            } else if (request.mode == 3) {
                manager.getSequence(request.sequenceId).removeFramesAfter(
                        request.frameIndex);
            }
        }
        return request;
    }

    /**
     * Selection after deletion: mode 1 moves back one frame (index 3 becomes 2, index 0 stays 0),
     * mode 2 goes to 0, and mode 3 keeps the current index. An index of 0 also triggers
     * refreshSelectedImage.
     */
    protected final void onPostExecute(Object res) {
        int nextIdx = 0;
        SaveTaskParams saveTaskParams = (SaveTaskParams) res;
        if (saveTaskParams != null) {
            int mode = saveTaskParams.mode;
            int curIdx = saveTaskParams.frameIndex;
            if (frames.sequenceManager != null) {
                if (mode == 1) {
                    if (curIdx > 0) {
                        nextIdx = curIdx - 1;
                    }
                } else if (mode == 2) {
                    nextIdx = 0;
                } else if (mode == 3) {
                    nextIdx = curIdx;
                }
                frames.selectedIndex = nextIdx;
                frames.gallery.selectFrame(nextIdx);
                ((ThumbnailAdapter) frames.gallery
                        .getThumbnailAdapter()).notifyDataSetChanged();
                if (nextIdx == 0) {
                    frames.refreshSelectedImage(nextIdx);
                }
            }
        }
        // dismissDialog throws IllegalArgumentException when dialog 4 was never shown, and that
        // case is ignored here.
        try {
            frames.dismissDialog(4);
        } catch (IllegalArgumentException e) {
        }

        Date endTime = new Date();
        double diffMs = endTime.getTime() - startTime.getTime();
        SequenceViewFrames.logDebug("SequenceViewFrames",
                "Deleting frames completed in " + diffMs + "ms");
        // The elapsed milliseconds are multiplied by 1000 before the int cast, so 250 ms is
        // tracked as 250000.
        frames.trackEvent("PhotoView",
                "GallerySequenceDeletingInNanosec", "", 
                        (int)(1000.0D * diffMs));
    }

    DeleteFramesTask(SequenceViewFrames frames) {
        startTime = null;
        this.frames = frames;
    }

    protected final void onPreExecute() {
        startTime = new Date();
        frames.showDialog(4);
    }

}
