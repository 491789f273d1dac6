/*
 * Re-exports one anim id from the generated R class as a constant.
 */
package com.seltania.photosequence;

/** Resource ids (anim) under the names the code uses. */
public final class AnimIds {
	public static final int popupItems = R.anim.popup_items;
}
