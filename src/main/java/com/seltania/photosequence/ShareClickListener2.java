/*
 * Quick bar share button handler that either shows purchase dialog 14 or checks the sequence and
 * index before posting a preview task for the selected frame.
 */
package com.seltania.photosequence;

import android.view.View;

/**
 * Quickbar share button activated
 *
 */
final class ShareClickListener2 implements View.OnClickListener
{

    final SequenceViewFrames frames;

    ShareClickListener2(SequenceViewFrames frames)
    {
        this.frames= frames;
    }

    @Override
    public final void onClick(View v)
    {
        // When isLiteVersion() is true, only dialog 14 is shown and nothing is shared.
        if(this.frames.isLiteVersion())
        {
            this.frames.hideQuickBar(this.frames.quickBar);
            frames.showDialog(14);
        }
        else
        {
            if((frames.sequenceManager!=null)&&(frames.sessionName!=null))
            {
                BitmapCache sequence= frames.sequenceManager.getSequence(frames.sessionName);
                // A missing sequence or a negative index stops the share here, with an error log
                // entry.
                if((sequence== null)||(frames.selectedIndex< 0))
                {
                    frames.logError("SequenceViewFrames", "Invalid sequence or sequence index when saving frame");
                }
                else//execute
                {
                    //only do it if checks are passed
                    if(SequenceViewFrames.hasSpaceForSingleFrame(frames, sequence))
                    {
                        frames.trackEvent("PhotoView", "GallerySequenceQBShare", "", frames.selectedIndex);
                        // The path is built the same way as in the save handler: sequence
                        // directory, "/", then session name.
                        String tmpdir= SequenceViewFrames.getSequenceDir().toString()+"/"+frames.sessionName;
                        // postPreviewTask is used here, while the save button uses postFxTask.
                        frames.postPreviewTask(sequence, frames.selectedIndex, tmpdir);
                    }
                }
            }
            else
            {
                frames.logError("SequenceViewFrames", "Invalid sequence manager or sequencename when saving frame");
            }
            // The quick bar is hidden on every path through this branch, including the failure
            // paths.
            this.frames.hideQuickBar(this.frames.quickBar);
        }
    }


}
