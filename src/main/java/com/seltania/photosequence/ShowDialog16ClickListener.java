/*
 * Quick bar button handler that shows dialog 16 and then hides the quick bar, in that order.
 */
package com.seltania.photosequence;

import android.view.View;

/**
 * Quickbar button showing dialog 16
 *
 */
final class ShowDialog16ClickListener implements View.OnClickListener
{

    final SequenceViewFrames frames;

    ShowDialog16ClickListener(SequenceViewFrames frames)
    {
        this.frames= frames;
    }

    @Override
    public final void onClick(View v)
    {
        // The dialog is shown before the quick bar is hidden.
        this.frames.showDialog(16);
        this.frames.hideQuickBar(this.frames.quickBar);
    }


}
