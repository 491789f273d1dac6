/*
 * AsyncTask whose background step does nothing and returns null; it only keeps a reference to the
 * tracked activity.
 */
package com.seltania.photosequence;

import android.os.AsyncTask;

final class TrackedActivityTask extends AsyncTask {
    
final PhotoSequenceTrackedActivity trackedActivity;


protected final Object doInBackground(Object params[])
{
	return null;
}

TrackedActivityTask(PhotoSequenceTrackedActivity trackedActivity)
{
	super();
	this.trackedActivity = trackedActivity;
}
}
