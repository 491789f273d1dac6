/*
 * Extends Android's Gallery with setters that take this package's own listener interfaces. Each
 * setter wraps the listener in an AdapterView listener that drops the parent argument and forwards
 * the rest, so callers never handle AdapterView types. selectFrame and getThumbnailAdapter are
 * plain aliases of setSelection and getAdapter.
 */
package com.seltania.recycledgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * Horizontal strip with a centred selection, usable from XML. The listeners get the item view,
 * the adapter position and the adapter item id.
 */
public class RecycledGallery extends Gallery {

	public RecycledGallery(Context context) {
		super(context);
	}

	/**
	 * Layout inflation uses this constructor and passes in the XML attributes.
	 */
	public RecycledGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecycledGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * This overloads by parameter type rather than overriding. AdapterView keeps a single
	 * selection listener, so each call replaces any earlier one.
	 */
	public void setOnItemSelectedListener(final GallerySelectionListener listener) {
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemSelected(view, position, id);
			}

			// Left empty, so a selection that becomes empty is never passed on.
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Each call replaces the previous click listener, because AdapterView holds only one.
	 */
	public void setOnItemClickListener(final GalleryItemListener listener) {
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(view, position, id);
			}
		});
	}

	public void setOnItemLongPressListener(final OnItemLongPressListener listener) {
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The view is dropped, and the boolean goes back to AdapterView as it is.
				return listener.onItemLongClick(position, id);
			}
		});
	}

	// The selection listener is told after the next layout, as for any selection change.
	public void selectFrame(int position) {
		setSelection(position);
	}

	public SpinnerAdapter getThumbnailAdapter() {
		// Gallery's getAdapter already returns a SpinnerAdapter, so no cast is needed.
		return getAdapter();
	}
}
