package com.seltania.photosequence;

import android.view.View;
import android.view.animation.Animation;

/**
 * View animation listener for events raised during the transition between the
 * sliding panel and the settings overlay.
 * 
 */
final class SequenceAnimationListener implements Animation.AnimationListener {
 
	/*
	 * Members
	 */
	
	/** The you-know-who-this-is constructing me */
	final PhotoSequence sequence;
	
	/**
	 * Create a new listener for animation events.
	 * 
	 * @param _ps the you-know-who-this-is constructing me
	 */
	SequenceAnimationListener(final PhotoSequence _ps) {
		super();
		this.sequence = _ps;
	}
	
	/**
	 * Handles the end of an animation event by hiding the sliding panel, showing the
	 * settings overlay and resetting the animation state of the activity.
	 * 
	 */
	public void onAnimationEnd(final Animation _animation) {
		// The swap waits for the end of the animation so the panel stays visible while it moves.
		// GONE also removes it from layout.
		this.sequence.slidingPanel.setVisibility(View.GONE);
		this.sequence.settingsOverlay.setVisibility(View.VISIBLE);
		// Paired with onAnimationStart, so animating is true only between the start and end of the
		// transition.
		this.sequence.animating = false;
	}

	/* (non-Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
	 */
	public void onAnimationRepeat(final Animation _animation) {
	}

	/**
	 * Handles the beginning of an animation event by updating the animating state
	 * of the activity.
	 * 
	 */
	public void onAnimationStart(final Animation _animation) {
		// Set as soon as the animation starts, so the activity can tell that a transition is still
		// running.
		this.sequence.animating = true;
	}

} // END class
