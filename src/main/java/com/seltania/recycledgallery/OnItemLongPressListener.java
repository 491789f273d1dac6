/*
 * Receives long presses without the view; the boolean is returned to AdapterView unchanged.
 */
package com.seltania.recycledgallery;

/**
 * Told when an item of a RecycledGallery is long pressed; returns true if it consumed the press.
 */
public interface OnItemLongPressListener {
	boolean onItemLongClick(int position, long id);
}
