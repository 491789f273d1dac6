package com.seltania.photosequence;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.seltania.recycledgallery.RecycledGallery;

/**
 * This adapter provides an image view showing a thumbnail for each item
 * held in the backing store.
 * 
 */
public final class ThumbnailAdapter extends BaseAdapter {
	
	/** The context constructing this object. */
	private Context context = null;
	
	/** The backing store for image data. */
	private BitmapCache store = null;
	
	/**
	 * Instantiates a new thumbnail adapter.
	 * 
	 * @param _c the context constructing this object
	 * @param _store the backing store for image data
	 */
	public ThumbnailAdapter(final Context _c, final BitmapCache _store) {
		this.context = _c;
		this.store = _store;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getCount()
	 */
	@Override
	public int getCount() {
		// One item per entry in the store, or zero items when there is no store.
		return (this.store == null ? 0 : this.store.size());
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getItem(int)
	 */
	@Override
	public Object getItem(final int _position) {
		return _position;
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(final int _position) {
		// Ids here are the positions themselves. RangeImageAdapter instead offsets them by its
		// first index.
		return _position;
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int _position, final View _convertView, final ViewGroup _parent) {
		// A new ImageView is built on every call, and the convert view is never reused.
		ImageView i = null;
		RecycledGallery.LayoutParams p = null;

		if (this.store == null) {
			/*
			 * If there is no backing store, just return an empty image
			 * view.
			 */
			i = new ImageView(this.context);
			i.setVisibility(View.INVISIBLE);
		} else {
			/*
			 * If there is a store, check for a bitmap at the requested
			 * position.  If there is none, return an empty view.
			 */
			Bitmap bitmap = this.store.getFallbackBitmap(_position);
			// A position with no fallback bitmap yields an invisible placeholder that still takes
			// up space.
			if (bitmap != null) {
				i = new ImageView(this.context);
				i.setImageBitmap(bitmap);
				i.setAdjustViewBounds(true);
				if (_parent != null) {
		            // Square cell as tall as the parent: a gallery 120 pixels high gives 120 by
		            // 120 thumbnails. Before layout the parent height is 0.
		            p = new RecycledGallery.LayoutParams(_parent.getHeight(), _parent.getHeight());
		            i.setLayoutParams(p);
		        } else {
		            // With no parent, the view takes the size of the bitmap.
		            p = new RecycledGallery.LayoutParams(RecycledGallery.LayoutParams.WRAP_CONTENT,
		            		RecycledGallery.LayoutParams.WRAP_CONTENT);
		            i.setLayoutParams(p);
		        }
				// CENTER_INSIDE shrinks the bitmap to fit the square without cropping, unlike the
				// CENTER_CROP used for frames.
				i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				i.setBackgroundResource(DrawableIds.frameBackground);
			} else {
				i = new ImageView(this.context);
				i.setVisibility(View.INVISIBLE);
			}
			
		}
		
		return i;
	}

} // END class
