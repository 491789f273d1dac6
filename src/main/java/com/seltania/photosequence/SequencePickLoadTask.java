package com.seltania.photosequence;

import android.os.AsyncTask;

import java.util.Date;

/**
 * Sequence loading task. Used for non blocking the UI while sequence is being loaded.
 * @see SequencePick
 *
 */
public final class SequencePickLoadTask extends AsyncTask
{
    /**
     * Activity that receives the dialog calls and the completion callback.
     */
    final SequencePick pick;
    /**
     * Set in onPreExecute and read in onPostExecute, which AsyncTask always runs after it.
     */
    Date startTime = null;
    /**
     * Constructor building this task
     * @param pick The sequence pick activity calling this task
     */
    public SequencePickLoadTask(SequencePick pick)
    {
        super();
        this.pick= pick;
    }

    @Override
    protected final void onPreExecute()
    {
        startTime = new Date();
        pick.showDialog(0);
    }

    @Override
    protected final Object doInBackground(Object... spec)
    {
        // The cast holds only when execute is given LoadParams; only the first element is used.
        LoadParams[] params= (LoadParams[])spec;
        //load the sequence
        SequenceManager sm= SequenceManager.getInstance();
        // Previously held sequences are released before the requested one is added.
        sm.releaseAll();
        sm.addSequenceFromSpec(params[0]);
        return null;
    }


    @Override
    protected final void onPostExecute(Object result)
    {
        try
        {
            // Dialog 0 may no longer be shown; the exception is ignored so completion still
            // proceeds.
            pick.dismissDialog(0);
        }
        catch (IllegalArgumentException e) {};
        Date endTime= new Date();
        // Wall-clock milliseconds, e.g. start 1000 and end 1450 give 450.
        double diff= (double)(endTime.getTime()-startTime.getTime());
        SequencePick.logDebug("SequencePick", "Loading completed in "+diff+"ms");
        // The value sent is diff times 1000, truncated to int: 450 ms gives 450000.
        pick.trackEvent("PhotoLayoutEdit", "LayoutEditSequenceLoadingInNanosec", "", (int)(diff*1000));
        pick.initGallery();
    }
}
