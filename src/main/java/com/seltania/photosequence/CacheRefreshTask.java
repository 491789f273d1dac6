package com.seltania.photosequence;

import android.os.AsyncTask;

/**
 * Async task rotating the given sequence in the background
 *
 */
public class CacheRefreshTask extends AsyncTask
{


    @Override
    protected Object doInBackground(Object... arg0)
    {
        // Expects a String array holding the sequence name; only the first element is used.
        String[] seq= (String[])arg0;
        SequenceManager.getInstance().rotateSequence(seq[0]);;
        return null;
    }

}
