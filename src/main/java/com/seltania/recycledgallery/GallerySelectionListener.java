/*
 * Receives each new centred item from RecycledGallery; a selection that becomes empty is never
 * reported.
 */
package com.seltania.recycledgallery;

import android.view.View;

/**
 * Told when the centred item of a RecycledGallery changes, including the first selection.
 */
public interface GallerySelectionListener {
	void onItemSelected(View view, int position, long id);
}
