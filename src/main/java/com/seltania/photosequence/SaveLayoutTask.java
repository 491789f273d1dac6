/*
 * Saves the edited layout in the background. Before the work it refreshes the buttons and layout
 * views and shows dialog 0, and the worker writes the file. Afterwards, the returned path decides
 * between a media scan followed by a toast or share, and an error dialog.
 */
package com.seltania.photosequence;

import android.os.AsyncTask;
import android.widget.Toast;

final class SaveLayoutTask extends AsyncTask {
    
final SequenceEdit sequenceEdit;
    
boolean shareAfterSave;

protected final Object doInBackground(Object params[])
{
	// params[0] must be a Boolean; true means the saved image is shared instead of showing the
	// success toast.
	shareAfterSave = ((Boolean)params[0]).booleanValue();
	return sequenceEdit.saveLayoutToFile();
}

protected final void onPostExecute(Object result)
{
	// A null value means the save produced no file.
	String savedPath = (String)result;
	
	try
	{
		sequenceEdit.dismissDialog(0);
	}
	catch (IllegalArgumentException e)
	{
		sequenceEdit.logException(e, "SequenceEdit", "Save layout dialog dismiss error: " + e.toString());
	}
	
	if (sequenceEdit.progressDialog != null)
	{
		sequenceEdit.progressDialog.dismiss();
	}
	
	// With a null path, an error dialog appears only when saveFailed is set; otherwise nothing is
	// reported.
	if (savedPath != null)
	{
		SequenceEdit.logDebug("SequenceEdit", "Telling mediascanner about new image");
		AndroidUtils.scanMediaFile(sequenceEdit.getApplicationContext(), savedPath);
		if (!shareAfterSave)
		{
			Toast.makeText(sequenceEdit.getApplicationContext(), StringIds.saveSuccess, Toast.LENGTH_SHORT).show();
			if (sequenceEdit.lowResFallback)
			{
	            sequenceEdit.trackEvent("PhotoLayout", "LayoutOOM", "LayoutOOMHigh", 0);
		        sequenceEdit.showDialog(1);
			}
		} else
		{
			sequenceEdit.shareImage(savedPath);
		}
	} else
		if (sequenceEdit.saveFailed)
        {
            sequenceEdit.trackEvent("PhotoLayout", "LayoutOOM", "LayoutOOMLow", 0);
            sequenceEdit.showDialog(2);
        }
	
	SequenceEdit.refreshButtons(sequenceEdit);
	SequenceEdit.refreshLayoutViews(sequenceEdit);
}

protected final void onPreExecute()
{
	SequenceEdit.refreshButtons(sequenceEdit);
	SequenceEdit.refreshLayoutViews(sequenceEdit);
	sequenceEdit.showDialog(0);
}

SaveLayoutTask(SequenceEdit sequenceEdit)
{
	super();
	shareAfterSave = false;
	this.sequenceEdit = sequenceEdit;
}
}
