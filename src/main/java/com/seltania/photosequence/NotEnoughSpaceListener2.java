package com.seltania.photosequence;

import android.content.DialogInterface;

/**
 * Listens for user response to the "not enough space" warning dialog;
 * only logs the click.
 * 
 */
final class NotEnoughSpaceListener2 implements DialogInterface.OnClickListener {

	/*
	 * Members
	 */
	
	/** The you-know-who-this-is constructing me */
	final PhotoSequence sequence;
	
	/**
	 * Create a new listener for the "not enough space" warning dialog.
	 * 
	 * @param _ps the you-know-who-this-is constructing me 
	 */
	NotEnoughSpaceListener2(final PhotoSequence _ps) {
		super();
		this.sequence = _ps;
	}
	
	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	public final void onClick(final DialogInterface _dialog, final int _which) {
		// Only logs. Neither the dialog nor the button pressed is used.
		PhotoSequence.logDebug("PhotoSequence", "In onClick of notenoughspace dialog");
	}

} // END class
