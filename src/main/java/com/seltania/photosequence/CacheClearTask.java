package com.seltania.photosequence;

import android.os.AsyncTask;

/**
 * Removes one sequence from SequenceManager off the UI thread.
 */
public class CacheClearTask extends AsyncTask
{


    @Override
    protected Object doInBackground(Object... params)
    {
        // Expects a String array; only the first name is used.
        String[] sequenceNames= (String[])params;
        SequenceManager.getInstance().removeSequence(sequenceNames[0]);
        return null;
    }

}
