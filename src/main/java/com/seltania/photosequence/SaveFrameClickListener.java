/*
 * Quick bar save button handler that either shows purchase dialog 13 or checks the session,
 * sequence, frame index and free space before posting an effect save of the selected frame. Each
 * failed check writes an error log entry and saves nothing.
 */
package com.seltania.photosequence;

import android.view.View;

/**
 * Quickbar save button activated
 *
 */
final class SaveFrameClickListener implements View.OnClickListener
{

    final SequenceViewFrames frames;

    SaveFrameClickListener(SequenceViewFrames frames)
    {
        this.frames= frames;
    }

    @Override
    public final void onClick(View v)
    {
        // Dialog 13 is shown only when an engine exists, the effect index is not zero and
        // isLiteVersion() is true, so saving without an effect still works in that case.
        if(frames.engine!=null&&frames.engine.getEffectIndex()!=0&&frames.isLiteVersion())
        {
            frames.hideQuickBar(frames.quickBar);
        	frames.showDialog(13);
        }
        else
        {
            //check if we are inside the indices
            if(frames.selectedIndex< 0)
            {
                frames.logError("SequenceViewFrames", "Invalid image context item idx: "+frames.selectedIndex);
            }
            else//do save
            {
                // A null manager or session name would break the sequence lookup and the path
                // built below.
                if((frames.sequenceManager!=null)&&(frames.sessionName!=null))
                {
                    // The lookup is by session name, and it may return null when no sequence is
                    // loaded under that name.
                    BitmapCache sequence= frames.sequenceManager.getSequence(frames.sessionName);
                    if((sequence== null)||(frames.selectedIndex< 0))
                    {
                        frames.logError("SequenceViewFrames", "Invalid sequence or sequence index when saving frame");
                    }
                    else//execute
                    {
                        //only do it if checks are passed
                        if(SequenceViewFrames.hasSpaceForSingleFrame(frames, sequence))
                        {
                            frames.trackEvent("PhotoView", "GallerySequenceQBSave", "", frames.selectedIndex);
                            // The path is the sequence directory plus the session name, so session
                            // "s1" gives "<sequenceDir>/s1".
                            String tmpdir= SequenceViewFrames.getSequenceDir().toString()+"/"+frames.sessionName;
                            // The effect task does the saving, and this handler returns without
                            // waiting for it.
                            frames.postFxTask(sequence, frames.selectedIndex, tmpdir);
                        }
                    }
                }
                else
                {
                    frames.logError("SequenceViewFrames", "Invalid sequence manager or sequencename when saving frame");
                }
            }
            // The quick bar is hidden on every path through this branch, whether the save was
            // posted or a check failed.
            frames.hideQuickBar(frames.quickBar);
        }
    }
}
