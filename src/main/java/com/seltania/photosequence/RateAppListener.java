package com.seltania.photosequence;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import com.seltania.utils.DebugManager;

/**
 * Opens the market page of the app and closes the rating dialog
 *
 */
final class RateAppListener implements View.OnClickListener
{
    private final Context context;
    private final Dialog dialog;

    /**
     * Constructor for the listener
     * @param context the calling activity context
     * @param dialog the dialog class that shows this listener
     */
    RateAppListener(Context context, Dialog dialog)
    {
        this.context= context;
        this.dialog= dialog;
    }

    @Override
    public final void onClick(View v)
    {
        try
        {
            // marketUrl is whatever AppRater.show last stored; a failure to start the activity is
            // reported, not thrown.
            this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppRater.marketUrl)));
        }
        catch(Exception e)
        {
            DebugManager.reportExceptionWithMessage(e, "AppRater", "Error starting market activity: "+AppRater.marketUrl);
        }
        // The dialog closes whether or not the market page opened.
        this.dialog.dismiss();
    }

}
