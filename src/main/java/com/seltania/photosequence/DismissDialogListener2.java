/*
 * View click handler that only dismisses the dialog passed to its constructor.
 */
package com.seltania.photosequence;

import android.app.Dialog;
import android.view.View;

final class DismissDialogListener2 implements View.OnClickListener {
    private final Dialog dialog;

    DismissDialogListener2(Dialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(View v) {
        this.dialog.dismiss();
    }
}
