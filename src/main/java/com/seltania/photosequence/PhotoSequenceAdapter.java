/*
 * Adapter for the camera settings list. Each row shows a CameraOption's id, current value and
 * icon, and is enabled only when the option offers choices. A row is highlighted when its position
 * equals PhotoSequence.selectedSettingIndex.
 */
package com.seltania.photosequence;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltania.camera.CameraOption;

import java.util.ArrayList;

final class PhotoSequenceAdapter extends ArrayAdapter {
	
	final PhotoSequence photoSequence;
	
	int layoutResource_;

	Context context_;
	
	public PhotoSequenceAdapter(PhotoSequence photoseq, Context cont, int resourceId, ArrayList list)
	{
		super(cont, resourceId, list);
		photoSequence = photoseq;
		layoutResource_ = -1;
		context_ = null;
		layoutResource_ = resourceId;
		context_ = cont;
	}

	/**
	 * A fresh row is inflated on every call and the recycled view argument is ignored, so one
	 * row's disabled or highlighted state never carries over to another.
	 */
	public final View getView(int pos, View view, ViewGroup parent)
	{
		LayoutInflater inflater = 
			(LayoutInflater)context_.getSystemService("layout_inflater");
		View row = inflater.inflate(layoutResource_, parent, false);
		TextView title = (TextView)row.findViewById(ViewIds.title);
		title.setText(((CameraOption)getItem(pos)).getId());
		TextView sum = (TextView)row.findViewById(ViewIds.summary);
		sum.setText(((CameraOption)getItem(pos)).getValue());
		ImageView image = (ImageView)row.findViewById(ViewIds.icon);
		image.setImageResource(((CameraOption)getItem(pos)).getIconRes());
		
		// A null or empty option list counts as unsupported. The row is disabled, both texts
		// switch to another fixed color, and the value text is replaced by the unsupported string.
		if ((((CameraOption)getItem(pos)).getOptions() != null) && (((CameraOption)getItem(pos)).getOptions().size() > 0))
		{
			title.setTextColor(-1);
			sum.setTextColor(-1);
			row.setEnabled(true);
		} else
		{
			title.setTextColor(-7829368);
			sum.setTextColor(-7829368);
			sum.setText(photoSequence.getString(StringIds.unsupported));
			row.setEnabled(false);
		}
		
		if (pos == photoSequence.selectedSettingIndex)
		{
			row.setBackgroundDrawable(getContext().getResources().getDrawable(DrawableIds.selectedBackground));
		} else
		{
			row.setBackgroundDrawable(null);
		}
		return row;
	}
}
