package com.seltania.photosequence;

import android.os.AsyncTask;

/**
 * Async task rotating the given sequence in the background
 *
 */
public class CacheRefreshTask extends AsyncTask
{


    @Override
    protected Object doInBackground(Object... params)
    {
        // Expects a String array holding the sequence name; only the first element is used.
        String[] sequenceNames= (String[])params;
        SequenceManager.getInstance().rotateSequence(sequenceNames[0]);
        return null;
    }

}
