/*
 * Click handler for the switcher that delegates directly to the host activity's goBack() method.
 */
package com.seltania.photosequence;

import android.view.View;

/**
 * Goes back on click
 *
 */
final class SwitcherClickListener implements View.OnClickListener
{
    final SequenceViewFrames frames;

    SwitcherClickListener(SequenceViewFrames frames)
    {
        this.frames= frames;
    }

    @Override
    public final void onClick(View v)
    {
        this.frames.goBack();
    }

}
