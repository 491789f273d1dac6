/*
 * Holds two constant attribute id arrays, one with a single id and one with four.
 */
package com.seltania.photosequence;

public final class AttrArrays {
	
	public static final int[] sizeAttrIds = {
		2130771973
	};

	public static final int[] borderIds = {
		2130771968, 2130771969, 2130771970, 2130771971
	};

	public AttrArrays()
	{
	}
}
