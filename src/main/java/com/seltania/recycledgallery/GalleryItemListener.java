/*
 * Receives taps from RecycledGallery, with the tapped view, its adapter position and its item id.
 */
package com.seltania.recycledgallery;

import android.view.View;

/**
 * Told when an item of a RecycledGallery is tapped.
 */
public interface GalleryItemListener {
	void onItemClick(View view, int position, long id);
}
