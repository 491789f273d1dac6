/*
 * Touch interceptor for a PopupHelper's window. An ACTION_OUTSIDE touch dismisses the popup and is
 * consumed; every other event returns false and passes through.
 */
package com.seltania.popup;

import android.view.MotionEvent;
import android.view.View;

final class DismissTouchListener implements View.OnTouchListener {

	final PopupHelper helper;

	DismissTouchListener(PopupHelper helper)
	{
		this.helper = helper;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		boolean consumed = false;
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
		{
			helper.popupWindow.dismiss();
			consumed = true;
		}

		return consumed;
	}

};
