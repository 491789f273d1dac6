package com.seltania.photosequence;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.seltania.recycledgallery.RecycledGallery;

/**
 * Data adapter providing image views for a range of frames taken
 * from a backing store.
 * 
 */
public final class RangeImageAdapter extends BaseAdapter {

	/*
	 * Members
	 */
	
	/** The context constructing this object. */
	private Context context = null;
	
	/** The backing store for frame data. */
	private BitmapCache store = null;
	
	/** The first frame index in the requested range. */
	private int first = -1;
	
	/** The last frame index in the requested range. */
	private int last = -1;
	
	/**
	 * Instantiates a new range image adapter.
	 * 
	 * @param _c the context constructing this object
	 * @param _store the backing store for frame data
	 * @param _first the first frame index in the range
	 * @param _last the last frame index in the range
	 */
	public RangeImageAdapter(final Context _c, final BitmapCache _store, final int _first, final int _last) {
		this.context = _c;
		this.store = _store;
		this.first = _first;
		this.last = _last;
   }
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		// The range includes both ends, so first 3 and last 7 gives 5 items. With no store the
		// count is zero, whatever the bounds.
		return (this.store == null ? 0 : (this.last - this.first) + 1);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(final int _position) {
		return _position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(final int _position) {
		// Item ids are absolute frame indices. With first 3, position 0 has id 3 and position 4
		// has id 7.
		return this.first + _position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(final int _position, final View _convertView, final ViewGroup _parent) {        
		ImageView i = null;
		RecycledGallery.LayoutParams p = null;

		// A new ImageView is built on every call, and the convert view is never reused.
		if (this.store == null) {
			/*
			 * If there is no backing store, just return an empty image
			 * view.
			 */
			i = new ImageView(this.context);
			// INVISIBLE rather than GONE keeps the empty slot taking up space in the gallery
			// layout.
			i.setVisibility(View.INVISIBLE);
		} else {
			/*
			 * If there is a store, check for a bitmap at the requested
			 * position.  If there is none, return an empty view.
			 */
			Bitmap bitmap = this.store.getFrameBitmap(_position);
			if (bitmap != null) {
				i = new ImageView(this.context);
				i.setImageBitmap(bitmap);
				i.setAdjustViewBounds(true);
				// CENTER_CROP fills the view's bounds and crops whatever part of the bitmap falls
				// outside its aspect ratio.
				i.setScaleType(ImageView.ScaleType.CENTER_CROP);
	            p = new RecycledGallery.LayoutParams(RecycledGallery.LayoutParams.WRAP_CONTENT,
	            		RecycledGallery.LayoutParams.WRAP_CONTENT);
	            i.setLayoutParams(p);
	            // The frame background is drawn behind the bitmap, so it shows only where the
	            // image does not cover the view.
	            i.setBackgroundResource(DrawableIds.frameBackground);
			} else {
				i = new ImageView(this.context);
				i.setVisibility(View.INVISIBLE);
			}
			
		}
		
        return i;
	}

} // END class
