package com.seltania.photosequence;

import android.os.AsyncTask;

import java.util.Date;

/**
 * Async task for loading photos in an activity thread.
 * 
 */
public final class SequenceLoadTask extends
		AsyncTask<String, Integer, Void> {

	/**
	 * Start time for computing loading performance.
	 */
	Date startTime = null;

	/**
	 * Parent edit activity. Needed in order to show and dismiss the loading
	 * dialog and to report the loading time.
	 */
	final SequenceEdit edit;

	/**
	 * Background loading of the sequence named by the first parameter, with
	 * previews.
	 */
	protected final Void doInBackground(String... args) {
		// Runs on a worker thread. Every held sequence is released first, so only the sequence
		// named by args[0] stays in the manager. At least one argument is required.
		SequenceManager sm = SequenceManager.getInstance();

		// Release all sequences currently held by the manager
		sm.releaseAll();

		// Add with preview
		sm.addSequenceWithPreviews(args[0]);

		return null;
	}

	/**
	 * Constructor.
	 * 
	 * @param edit
	 *            The parent activity.
	 */
	public SequenceLoadTask(SequenceEdit edit) {
		this.edit = edit;
	}

	/**
	 * Dismiss wait box after bitmap loading is complete.
	 */
	protected final void onPostExecute(Void noresult) {
		try {
			// dismissDialog throws IllegalArgumentException when no dialog with this id is
			// showing. It is swallowed so the timing log and the finish callback still run.
			edit.dismissDialog(3);
		} catch (IllegalArgumentException ex) {
			// NOTE: swallow this exception and move on
		}

		// Logging time it takes to show layouts
		Date endTime = new Date();
		// Milliseconds since onPreExecute, which sets startTime on the UI thread before the
		// background work starts.
		final double duration = endTime.getTime() - startTime.getTime();
		SequenceEdit.logDebug("SequenceEdit", "Loading completed in "
				+ duration + "ms");
		// Scaled by 1000 before tracking, e.g. 250 ms is sent as 250000.
		edit.trackEvent("PhotoLayout", "LayoutSequenceLoadingInNanosec", "",
				(int) (duration * 1000));

		// Runs last, after the wait box is gone and the load is logged.
		edit.loadSequence();

		return;
	}

	/**
	 * Display modal wait box while the sequence is loading.
	 */
	protected final void onPreExecute() {
		// Must be set here, because onPostExecute reads it without a null check.
		startTime = new Date();

		edit.showDialog(3);
	}
}
