package com.seltania.photosequence;

import android.app.Dialog;
import android.view.View;

/**
 * Click handler that only dismisses the dialog it was built with.
 */
final class DismissDialogClickListener implements View.OnClickListener {
    private final Dialog dialog;

    DismissDialogClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(View v) {
        this.dialog.dismiss();
    }
}
