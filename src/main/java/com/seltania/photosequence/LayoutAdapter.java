/*
 * List adapter for the layout picker, where each row shows a NamedDrawableItem's text and icon.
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

final class LayoutAdapter extends ArrayAdapter {
	
	final SequenceEdit sequenceEdit;
	
	int layoutResource_;

	Context context_;
	
	
	public LayoutAdapter(SequenceEdit sequenceedit, Context cont, int resourceId, ArrayList list)
	{
		super(cont, resourceId, list);
		sequenceEdit = sequenceedit;
		layoutResource_ = -1;
		context_ = null;
		layoutResource_ = resourceId;
		context_ = cont;
	}

	/**
	 * A new row is inflated on every call and the view passed in is never reused. The row layout
	 * needs ViewIds.title and ViewIds.icon views, or the setters throw.
	 */
	public final View getView(int pos, View view, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater)context_.getSystemService("layout_inflater");
		View row =  inflater.inflate(layoutResource_, parent, false);
		TextView title = (TextView)row.findViewById(ViewIds.title);
		title.setText(((NamedDrawableItem)getItem(pos)).getText());
		ImageView image = (ImageView)row.findViewById(ViewIds.icon);
		image.setImageDrawable(((NamedDrawableItem)getItem(pos)).getIcon());
		// -1 packs to opaque white in ARGB.
		title.setTextColor(-1);
		return row;
	}
}
