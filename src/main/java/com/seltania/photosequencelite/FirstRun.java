package com.seltania.photosequencelite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.seltania.photosequence.HelpActivity;
import com.seltania.utils.DebugManager;

public class FirstRun extends Activity
{
	/**
	 * Called when the first run checker activity is created.
	 * 
	 * No need to inflate/setup views here since it is always immediately redirected.
	 *  
	 * @param _savedInstanceState The activity's frozen state.
	 */
	@Override
    protected void onCreate(final Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);

    }

	/**
	 * Compares the version of the program stored in preferences with the current version to determine
	 * whether or not to show the what's new page.
	 */
	@Override
	protected void onResume() {
		super.onResume();
        try {
			// NameNotFoundException is checked, so it must be caught even when looking up this
			// package's own name.
			final int _version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			final SharedPreferences _pref = PreferenceManager.getDefaultSharedPreferences(this);
			// 0 means no version has been recorded yet. A stored value equal to the current code
			// skips the help page.
			int _lastVersionSeen = _pref.getInt("VersionShownWhatsNew", 0);
			if (_version > _lastVersionSeen) {
				// The version is stored before help opens, so the page appears once per version
				// even if the user leaves it at once.
				_pref.edit().putInt("VersionShownWhatsNew", _version).commit();
				final Intent _intent = new Intent(this, HelpActivity.class);
				_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				// A first install opens index.html. An upgrade from a recorded version opens
				// whatsnew.html.
				_intent.putExtra("requested_page_key", (_lastVersionSeen == 0 ? "index.html" : "whatsnew.html"));
				this.startActivity(_intent);
		    } else {
		    	// Already up to date: go to the main screen and finish, so back does not return to
		    	// this blank activity.
		    	startActivity(new Intent(this, PhotoSequenceLite.class));
		    	finish();
		    }
		} catch (PackageManager.NameNotFoundException e) {
			DebugManager.reportExceptionWithMessage(e, "PhotoSequence.FirstRun", "Package manager error when checking what's new");
		}
	}
	
}
