package com.seltania.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base for anchored popups: owns the PopupWindow, installs the outside-touch dismiss listener and
 * applies the window settings in preShow().
 */
public class PopupHelper
{
	protected final WindowManager windowManager;
	protected final PopupWindow popupWindow;
	protected final View anchorView;
	
	private Drawable background = null;
	private View contentView; //popup content


	public PopupHelper(View anchor)
	{
		anchorView = anchor;
		popupWindow = new PopupWindow(anchorView.getContext());
        popupWindow.setTouchInterceptor(new DismissTouchListener(this));
		windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);

	}


	protected final void preShow()
	{
		// preShow() needs a content view first and fails fast rather than opening an empty window.
		if (contentView == null)
			throw new IllegalStateException("setContentView was not called with a view to display.");
		
		// A background drawable is always set, an empty BitmapDrawable when none was given.
		if (background == null)
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		else
			popupWindow.setBackgroundDrawable(background);

		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(contentView);
	}



	public final void setContentView(View contentView)
	{
		this.contentView = contentView;
		popupWindow.setContentView(contentView);
	}



	public final void dismiss()
	{
		popupWindow.dismiss();
	}


};
