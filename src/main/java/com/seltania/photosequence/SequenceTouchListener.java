package com.seltania.photosequence;

import android.view.MotionEvent;
import android.view.View;

/**
 * Handles touch events by forwarding them to the camera manager of the hosting activity.
 * 
 */
final class SequenceTouchListener implements View.OnTouchListener {

	/*
	 * Members
	 */
	
	/** The you-know-who-this-is constructing me */
	final PhotoSequence sequence;
	
	/**
	 * Create a new listener for touch events.
	 * 
	 * @param _ps the you-know-who-this-is constructing me
	 */
	SequenceTouchListener(final PhotoSequence _ps) {
		super();
		this.sequence = _ps;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	public final boolean onTouch(final View _v, final MotionEvent _event) {
		// Only touch-down is consumed. Moves, releases, and every event while there is no camera
		// manager return false, so the view handles them itself.
		if (_event == null || _event.getAction() != MotionEvent.ACTION_DOWN
				|| this.sequence.cameraManager == null) {
			return false;
		} else {
			/* Forward a touch-down event to the camera manager */
			this.sequence.cameraManager.refocus();
			return true;
		}
	}

} // END class
