/*
 * Holds one constant attribute id in a final class that has only a constructor.
 */
package com.seltania.photosequence;

public final class AttrIds {
	
	public static final int attrId = 2130771972;

	public AttrIds()
	{
	}
}
