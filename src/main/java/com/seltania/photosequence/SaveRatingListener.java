/*
 * Click handler that sets the "AppRaterDontShowAgain" preference to true and commits it when an
 * editor was given, then dismisses the dialog. With a null editor it only dismisses.
 */
package com.seltania.photosequence;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

final class SaveRatingListener implements View.OnClickListener {
    private final SharedPreferences.Editor editor;
    private final Dialog dialog;

    SaveRatingListener(SharedPreferences.Editor editor, Dialog dialog) {
        this.editor = editor;
        this.dialog = dialog;
    }

    public final void onClick(View v) {
        if (editor != null) {
            editor.putBoolean("AppRaterDontShowAgain", true);
            editor.commit();
        }
        this.dialog.dismiss();

    }

}
