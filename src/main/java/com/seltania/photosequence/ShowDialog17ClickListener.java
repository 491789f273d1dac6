/*
 * Quick bar button handler that shows dialog 17 and then hides the quick bar, in that order.
 */
package com.seltania.photosequence;

import android.view.View;

/**
 * Quickbar button showing dialog 17
 *
 */
final class ShowDialog17ClickListener implements View.OnClickListener
{

    final SequenceViewFrames frames;

    ShowDialog17ClickListener(SequenceViewFrames frames)
    {
        this.frames= frames;
    }

    @Override
    public final void onClick(View v)
    {
        // The dialog is shown before the quick bar is hidden.
        this.frames.showDialog(17);
        this.frames.hideQuickBar(this.frames.quickBar);
    }


}
