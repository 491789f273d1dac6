package com.seltania.photosequence;

import android.view.View;

/**
 * Cancel button click action.
 * 
 * 
 */
final class PickCancelClickListener implements View.OnClickListener {
    /**
     * Parent SequencePick instance.
     */
    final SequencePick pick;

    /**
     * Constructor.
     * 
     * @param pick
     */
    PickCancelClickListener(SequencePick pick) {
        this.pick = pick;
    }

    /**
     * Event handler for when user clicks on the cancel button.
     */
    public final void onClick(View v) {
        // The cancel button maps to the switcher action, not to back.
        pick.onSwitcherClick();
    }

}
