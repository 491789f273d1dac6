/*
 * Animation callback that blocks other work while a transition runs: start sets
 * PhotoSequence.animating, and end shows the sliding panel, hides the settings overlay and clears
 * the flag.
 */
package com.seltania.photosequence;

import android.view.View;
import android.view.animation.Animation;

final class AnimationEndListener implements android.view.animation.Animation.AnimationListener {
	
	final PhotoSequence photoSequence;

	public final void onAnimationEnd(Animation ani)
	{
		photoSequence.slidingPanel.setVisibility(View.VISIBLE);
		photoSequence.settingsOverlay.setVisibility(View.GONE);
		photoSequence.animating = false;
	}

	public final void onAnimationRepeat(Animation ani)
	{
	}

	public final void onAnimationStart(Animation ani)
	{
		photoSequence.animating = true;
	}

	AnimationEndListener(PhotoSequence photoSequence)
	{
		super();
		this.photoSequence = photoSequence;
	}
}
