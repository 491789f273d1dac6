/*
 * CacheClearTask subclass that shows dialog 2 before running. When done, it clears
 * PhotoSequence.pendingAbort and dismisses that dialog, ignoring an IllegalArgumentException if
 * the dismiss fails.
 */
package com.seltania.photosequence;

final class DialogProgressTask extends CacheClearTask {

	final PhotoSequence photoSequence;

	protected final void onPostExecute(Object result)
	{
		photoSequence.pendingAbort = false;
		
		try
		{
			photoSequence.dismissDialog(2);
		}
		catch (IllegalArgumentException e)
		{
		}
	}

	DialogProgressTask(PhotoSequence photoSequence)
	{
		super();
		this.photoSequence = photoSequence;
	}

	protected final void onPreExecute()
	{
		photoSequence.showDialog(2);
	}
}
