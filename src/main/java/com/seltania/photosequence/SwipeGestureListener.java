/*
 * Fling handler for the layout editor: a mostly horizontal fling moves to the next layout when it
 * travels left and the previous one when it travels right, and a switch is tracked.
 */
package com.seltania.photosequence;

import android.view.MotionEvent;

final class SwipeGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {

	final SequenceEdit sequenceEdit;

	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		boolean handled = false;
		SequenceEdit.logDebug("SequenceEdit", "In onFling event");
		boolean switched = false;
		try
		{
			// Vertical drift may be at most 250 px; a fling within it counts as handled even when
			// it is too short or slow to switch.
			if (Math.abs(e1.getY() - e2.getY()) <= 250F)
			{
				// Switching needs over 120 px of travel and over 300 px/s horizontal speed: from
				// x=500 to x=350 at 400 px/s, it goes to the next layout.
				if (e1.getX() - e2.getX() > 120F && Math.abs(velocityX) > 300F)
				{
					sequenceEdit.nextLayout();
					switched = true;
				} else
				{
					if (e2.getX() - e1.getX() > 120F && Math.abs(velocityX) > 300F)
					{
						sequenceEdit.prevLayout();
						switched = true;
						
					}
				}
				
				if (switched)
				{
					sequenceEdit.trackEvent("PhotoLayout", "LayoutEditSelect", "LayoutSelectSwipe", 0);
				}
				handled = true;
			}
		}
		catch (Exception e)
		{
			// Any exception, such as a missing start event, is logged, and the fling is reported
			// as unhandled.
			sequenceEdit.logException(e, "SequenceEdit", "Error while flipping layout views (onFling)");
		}
		return handled;
	}

	SwipeGestureListener(SequenceEdit sequenceEdit)
	{
		super();
		this.sequenceEdit = sequenceEdit;
	}
}
