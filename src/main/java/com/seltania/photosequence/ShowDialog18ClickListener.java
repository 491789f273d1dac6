/*
 * Quick bar button handler that shows dialog 18 and then hides the quick bar, in that order.
 */
package com.seltania.photosequence;

import android.view.View;

/**
 * Quickbar button showing dialog 18
 *
 */
final class ShowDialog18ClickListener implements View.OnClickListener
{

    final SequenceViewFrames frames;

    ShowDialog18ClickListener(SequenceViewFrames frames)
    {
        this.frames= frames;
    }

    @Override
    public final void onClick(View v)
    {
        // The dialog is shown before the quick bar is hidden.
        this.frames.showDialog(18);
        this.frames.hideQuickBar(this.frames.quickBar);
    }


}
