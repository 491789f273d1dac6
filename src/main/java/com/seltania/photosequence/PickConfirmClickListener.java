package com.seltania.photosequence;

import android.view.View;

/**
 * Confirm button click action.
 * 
 * 
 */
final class PickConfirmClickListener implements View.OnClickListener {
    /**
     * Parent SequencePick instance.
     */
    final SequencePick pick;

    /**
     * Constructor.
     * 
     * @param pick
     */
    PickConfirmClickListener(SequencePick pick) {
        this.pick = pick;
    }

    /**
     * Event handler for when user clicks on the confirm button.
     */
    public final void onClick(View v) {
        // The confirm button maps to the pick's back action.
        pick.onBackClick();
    }
}
