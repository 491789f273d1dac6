/*
 * List adapter for the border picker, where each row shows a BannerItem's text and icon.
 */
package com.seltania.photosequence;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

final class BorderAdapter extends ArrayAdapter {
	
	final SequenceEdit sequenceEdit;
	
	int borderResource_;

	Context context_;
	
	public BorderAdapter(SequenceEdit sequenceedit, Context cont, int resourceId, ArrayList list)
	{
		super(cont, resourceId, list);
		sequenceEdit = sequenceedit;
		borderResource_ = -1;
		context_ = null;
		borderResource_ = resourceId;
		context_ = cont;
	}

	/**
	 * Inflates a fresh row on every call and ignores the recycled view passed in. The row layout
	 * must contain ViewIds.title and ViewIds.icon views, or the lookups return null and the
	 * setters throw.
	 */
	public final View getView(int pos, View view, ViewGroup parent)
	{
		View row = ((LayoutInflater)context_.getSystemService(
				"layout_inflater")).inflate(borderResource_, parent, false);
		TextView title = (TextView)row.findViewById(ViewIds.title);
		title.setText(((BannerItem)getItem(pos)).getText());
		ImageView image = (ImageView)row.findViewById(ViewIds.icon);
		image.setImageDrawable(((BannerItem)getItem(pos)).getIcon());
		// -1 is opaque white as a packed ARGB color.
		title.setTextColor(-1);
		return row;
	}
}
