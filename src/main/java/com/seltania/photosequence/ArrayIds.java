/*
 * Re-exports four array resource ids from R, so that code refers to them by these names.
 */
package com.seltania.photosequence;

/** Resource ids (array) under the names the code uses. */
public final class ArrayIds {
	public static final int fx_names = R.array.fx_names;
	public static final int fx_previews = R.array.fx_previews;
	public static final int shutter_sounds = R.array.shutter_sounds;
	public static final int sounds = R.array.sounds;
}
