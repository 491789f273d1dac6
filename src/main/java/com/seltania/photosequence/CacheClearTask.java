package com.seltania.photosequence;

import android.os.AsyncTask;

/**
 * Removes one sequence from SequenceManager off the UI thread.
 */
public class CacheClearTask extends AsyncTask
{


    @Override
    protected Object doInBackground(Object... arg0)
    {
        // Expects a String array; only the first name is used.
        String[] seq= (String[])arg0;
        SequenceManager.getInstance().removeSequence(seq[0]);;
        return null;
    }

}
