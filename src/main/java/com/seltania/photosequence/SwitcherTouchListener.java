package com.seltania.photosequence;

import android.view.MotionEvent;
import android.view.View;

/**
 * Opens the image menu when the switcher is tapped, ignoring touches that moved beyond the tolerance
 *
 */
final class SwitcherTouchListener implements View.OnTouchListener
{
    final SequenceViewFrames frames;

    /**
     * Main constructor
     * @param frames the SequenceViewFrames calling this listener
     */
    SwitcherTouchListener(SequenceViewFrames frames)
    {
        this.frames = frames;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        SequenceViewFrames.logDebug("SequenceViewFrames", "In switcher onTouch");
          if(event.getAction() == MotionEvent.ACTION_DOWN)
          {
              // previewWidth and previewHeight hold the down position; pendingRestore marks a
              // gesture that moved too far to count as a tap.
              frames.pendingRestore= false;//reset to default
              frames.previewWidth= event.getX();//remember tap position
              frames.previewHeight= event.getY();
          }
          else if(event.getAction() == MotionEvent.ACTION_MOVE)
          {
              // maxZoom is the per-axis tolerance in pixels: with 10, a move from x 100 to x 111
              // cancels the tap.
              if((Math.abs(event.getX()- frames.previewWidth)> frames.maxZoom)||(Math.abs(event.getY()- frames.previewHeight)> frames.maxZoom))
              {
                  frames.pendingRestore= true;
              }
          }
          else if(event.getAction() == MotionEvent.ACTION_UP)
          {
              if(!frames.pendingRestore)//was released on the same point, with maxZoom tolerance
              {
                  frames.showImageMenu(v);
              }
              frames.pendingRestore= false;//reset to default
          }
          // Returning true consumes every event, which keeps the MOVE and UP events of the gesture
          // arriving.
          return true;
    }
}
