package com.seltania.photosequence;

import android.content.DialogInterface;

/**
 * Listens for the user's choice to abort the image save process.
 * 
 */
final class AbortSaveListener2 implements DialogInterface.OnClickListener {

	/*
	 * Members
	 */
	
	/** The you-know-who-this-is constructing me */
	final PhotoSequence sequence;
	
	/**
	 * Create a new listener for the abort dialog.
	 * 
	 * @param _ps the you-know-who-this-is constructing me
	 */
	AbortSaveListener2(final PhotoSequence _ps) {
		super();
		this.sequence = _ps;
	}
	
	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	public final void onClick(final DialogInterface _dialog, final int _which) {
		// Every button wired to this listener aborts, because the button index is never checked.
		PhotoSequence.logDebug("PhotoSequence", "Aborting image save");
		// With no camera manager the click is only logged.
		if (this.sequence.cameraManager != null) {
			this.sequence.cameraManager.enableSequenceMode();
		}
	}

} // END class
