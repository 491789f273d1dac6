package com.seltania.photosequence;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.seltania.utils.DebugManager;

/**
 * Prompts the user to rate the app after enough runs and days, and opens the market page on positive answer
 */
public final class AppRater
{
    /**
     * All state lives in this private preferences file: the run count, the first-check time and
     * the opt-out flag.
     */
    private final static String PREF_NAME= "AppRater";
    private final static String PREF_FIELD= "AppRaterRunCount";
    private final static String PREF_DATE= "AppRaterDateCheck";
    private final static String PREF_NOT_AGAIN= "AppRaterDontShowAgain";
    /**
     * The prompt needs at least this many calls and also at least MAX_DAYS days since the first
     * call.
     */
    private final static long MAX_COUNT= 10;
    private static String appName= null;
    private final static long MAX_DAYS= 5;
    /**
     * Read by RateAppListener when the user accepts, so it is set before any dialog can show.
     */
    static String marketUrl= null;


    /**
     * Show the "rate this app" prompt to user
     * @param context app context
     * @param url market url
     * @param name app name to show prompts to user
     */
    public static void show(Context context, String url, String name)
    {
        final SharedPreferences prefs= context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        long counts= 0;
        // Once opted out, nothing below runs: the count stops growing and nothing is committed.
        boolean notAgain= prefs.getBoolean(PREF_NOT_AGAIN, false);
        if(notAgain)//user selected to not be prompted again
        {
            DebugManager.logDebug("AppRater", "Not showing again");
            return;
        }
        marketUrl= url;
        appName= name;
        final SharedPreferences.Editor editor= prefs.edit();
        counts= prefs.getLong(PREF_FIELD, 0L);
        // Each call counts as one run, and the new count is saved whether or not the prompt shows.
        counts++;
        editor.putLong(PREF_FIELD, counts);
        long date= prefs.getLong(PREF_DATE, 0L);
        if(date==0L)//it's the first time
        {
            // The first call stamps the time that the MAX_DAYS wait is measured from.
            date= System.currentTimeMillis();
            editor.putLong(PREF_DATE, date);
        }
        //Check if any of the conditions have been met
        if(counts>= MAX_COUNT)
        {
            // MAX_DAYS is a long, so the product is computed in long: 5 days give 432000000 ms.
            long now= System.currentTimeMillis();
            long newDate= date+(MAX_DAYS*24*60*60*1000);//if we are past N days, show prompt
            if(now>= newDate)
            {
                final Dialog dialog = new Dialog(context);
                dialog.setTitle(context.getString(StringIds.g, appName));
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                TextView tv = new TextView(context);
                tv.setText(context.getString(StringIds.c, appName));
                // The message text is half the screen width in pixels.
                tv.setWidth(context.getResources().getDisplayMetrics().widthPixels/2);
                tv.setPadding(8, 8, 8, 8);
                tv.setGravity(Gravity.CENTER);
                layout.addView(tv);
                Button b = new Button(context);
                b.setText(context.getString(StringIds.e, appName));
                b.setOnClickListener(new RateAppListener(context, dialog));
                layout.addView(b);
                b = new Button(context);
                b.setText(context.getString(StringIds.f));
                b.setOnClickListener(new DismissDialogListener2(dialog));
                layout.addView(b);
                b = new Button(context);
                b.setText(context.getString(StringIds.d));
                // Gets the same editor, so its answer goes to the same preferences file.
                b.setOnClickListener(new SaveRatingListener(editor, dialog));
                layout.addView(b);
                dialog.setContentView(layout);
                // now that the dialog is set up, it's time to show it
                dialog.show();
            }
            else
            {
                DebugManager.logDebug("AppRater", "Not enough days: "+now+" < "+newDate);
            }
        }
        else
        {
            DebugManager.logDebug("AppRater", "Not enough counts: "+counts+" < "+MAX_COUNT);
        }
        // Commits the count and first time stamp on every path past the opt-out check, including
        // when the dialog shows.
        editor.commit();
    }
}
