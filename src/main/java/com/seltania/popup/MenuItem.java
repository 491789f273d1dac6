/*
 * Mutable holder for one popup row's title, icon and click listener. ItemPopup reads all three
 * when building rows; a null title or icon hides that view, and a null listener attaches none.
 */
package com.seltania.popup;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class MenuItem
{
	private String title;
	private Drawable icon;
	private View.OnClickListener listener;
	
	
	
	
	public final void setTitle(String title)
	{
		this.title = title;
	}
	
	public final String getTitle()
	{
		return title;
	}
	
	public final void setIcon(Drawable icon)
	{
		this.icon = icon;
	}
	
	public final Drawable getIcon()
	{
		return icon;
	}
	
	public final void setListener(View.OnClickListener listener)
	{
		this.listener = listener;
	}
	
	public final View.OnClickListener getListener()
	{
		return listener;
	}
	

	
	
}
