package com.seltania.photosequence;

import android.view.View;

/**
 * Listens for click on the "Close" button and closes the activity.
 * 
 */
final class HelpCloseListener implements View.OnClickListener {

	/*
	 * Members
	 */
	
	/** The you-know-who-this-is constructing me */
	final HelpActivity activity;
	
	/**
	 * Create a new listener for the close button.
	 * 
	 * @param _hl the you-know-who-this-is constructing me
	 */
	HelpCloseListener(final HelpActivity _hl) {
		super();
		this.activity = _hl;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(final View _v) {
		// Closes the help screen without setting a result, returning to whatever activity lies
		// beneath it.
		this.activity.finish();
	}

} // END class
