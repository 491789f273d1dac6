/*
 * Re-exports six popup style ids, one for each pairing of above or below with left, center or
 * right, so a caller picks one by both position choices.
 */
package com.seltania.photosequence;

/** Resource ids (style) under the names the code uses. */
public final class StyleIds {
	public static final int popupAboveCenter = R.style.popupAboveCenter;
	public static final int popupAboveLeft = R.style.popupAboveLeft;
	public static final int popupAboveRight = R.style.popupAboveRight;
	public static final int popupBelowCenter = R.style.popupBelowCenter;
	public static final int popupBelowLeft = R.style.popupBelowLeft;
	public static final int popupBelowRight = R.style.popupBelowRight;
}
