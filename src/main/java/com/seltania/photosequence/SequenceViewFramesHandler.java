/*
 * UI thread handler that turns save messages, selected by msg.what, into dialog and screen changes
 * on the host activity. Codes 2, 1 and 4 are the start, progress and end of a sequence save with
 * progress dialog 9. Codes 8 and 16 show and close dialog 3 around a single image save. Code 17
 * cleans up an aborted save, code 18 shows dialog 15, and any other code is logged.
 */
package com.seltania.photosequence;

import android.os.Handler;
import android.os.Message;

/**
 * Receives messages with which the UI is updated asynchronously
 *
 */
final class SequenceViewFramesHandler extends Handler
{
    final SequenceViewFrames frames;

    SequenceViewFramesHandler(SequenceViewFrames frames)
    {
        this.frames= frames;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        int newsize= 0;
        switch(msg.what)
        {
            // arg1 holds the total step count, and it becomes the progress maximum, with progress
            // reset to 0.
            case 2://save started
                newsize= msg.arg1;
                frames.showDialog(9);
                // progressDialog can still be null right after showDialog, so it is checked before
                // use.
                if(frames.progressDialog!=null)
                {
                    frames.progressDialog.setMax(newsize);
                    frames.progressDialog.setProgress(0);
                }
                frames.glView.setKeepScreenOn(true);//prevent screen from dimming/locking
                break;
            case 1://save progress
                // arg1 here is the current step, and it is applied only while the dialog is
                // visible.
                newsize= msg.arg1;
                if((frames.progressDialog!=null)&&(frames.progressDialog.isShowing()))
                {
                    frames.progressDialog.setProgress(newsize);
                }
                break;
            case 4://save completed
                // The dialog is dismissed only if it is still showing, and the exception thrown
                // when the dialog id is not managed is ignored.
                if((frames.progressDialog!=null)&&(frames.progressDialog.isShowing()))
                {
                    //dismiss only if dialog hasn't been cancelled manually
                    try
                    {
                        frames.dismissDialog(9);
                    }
                    catch(IllegalArgumentException e){}
                }
                frames.glView.setKeepScreenOn(false);//allow screen to dim/lock again
                // obj carries the name of the saved session, and that session is reloaded to show
                // the new files.
                String name= (String)msg.obj;
                SequenceViewFrames.reloadSession(frames, name);
                break;
            // Dialog 3 stays open until message 16 arrives.
            case 8:
                frames.showDialog(3);
                break;
            // The exception is ignored because dialog 3 may already be gone.
            case 16:
                try
                {
                    frames.dismissDialog(3);
                }
                catch(IllegalArgumentException e){}
                // arg1 of 1 (marked done by startSaveAndRun, the share) shares, any other value
                // goes to onImageSaved; a null image does neither.
                boolean saveOnly= (msg.arg1!=1);
                String imagePath= (String)msg.obj;
                // With a null path, dialog 3 is still closed but no callback runs.
                if(imagePath!=null)
                {
                    if(saveOnly)
                    {
                        frames.onImageSaved(imagePath);
                    }
                    else
                    {
                        frames.shareImage(imagePath);
                    }
                }
                break;
            case 17://save aborted
                // This uses the same guarded dismiss of dialog 9 as a completed save.
                if((frames.progressDialog!=null)&&(frames.progressDialog.isShowing()))
                {
                    //dismiss only if dialog hasn't been cancelled manually
                    try
                    {
                        frames.dismissDialog(9);
                    }
                    catch(IllegalArgumentException e){}
                }
                //remove incomplete files from filesystem
                String abortedSession= (String)msg.obj;
                if(abortedSession!=null)
                {
                    SequenceViewFrames.logDebug("SequenceViewFrames", "Deleting aborted sequence with fx "+abortedSession);
                    // The deletion runs in a ProgressDismissTask, so the UI thread is not blocked.
                    new ProgressDismissTask(frames).execute(new String[]{abortedSession});
                    frames.trackEvent("PhotoView", "GallerySequenceAbortSaveWithFX", abortedSession, 0);
                }
                else
                {
                    frames.logError("SequenceViewFrames", "Error when deleting aborted sequence .. invalid sequence name");
                }
                frames.glView.setKeepScreenOn(false);//allow screen to dim/lock again
                // The current sessionName is reloaded here, not the aborted one, so the view
                // returns to the open sequence.
                SequenceViewFrames.reloadSession(frames, frames.sessionName);
                break;
            case 18:
                frames.showDialog(15);
                break;
            // An unknown code is only logged and changes no state.
            default:
                frames.logError("SequenceViewFrames", "Unknown message type "+msg.what);
        }
    }
}
