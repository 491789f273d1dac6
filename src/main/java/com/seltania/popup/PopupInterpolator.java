/*
 * Maps time t in 0..1 to 2(t-1)^3+(t-1)^2+1. The result is 0 at t=0, peaks near 1.037 at t=2/3,
 * and ends at 1 at t=1.
 */
package com.seltania.popup;

import android.view.animation.Interpolator;

/**
 * Curve of the popup rows' animation: runs slightly past the end, then settles at 1.
 */
final class PopupInterpolator implements Interpolator
{
	/**
	 * The popup argument is ignored.
	 */
	PopupInterpolator(ItemPopup popup)
	{
	}

	@Override
	public final float getInterpolation(float t)
	{
		t -= 1.0f;
		return t * t * (2.0f * t + 1.0f) + 1.0f;
	}
};
