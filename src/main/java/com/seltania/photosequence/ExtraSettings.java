/*
 * Holds the shutter speed and shutter sound options as CameraOption objects keyed by name, and
 * keeps them in step with the private "APP_PREFERENCES" store. The constructor builds the
 * defaults, then either writes them out when the store is empty or overwrites each option with its
 * stored string. saveDefaults writes each option named in CameraOption.SHUTTER_KEYS plus an
 * "AppVersion" float of 1.0, and the getters expose the map.
 */
package com.seltania.photosequence;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.seltania.camera.CameraOption;
import com.seltania.utils.DebugManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class ExtraSettings {
    private String[] fxNames = null;
    private Context context = null;
    private HashMap settings = null;
    SharedPreferences preferences = null;

    public ExtraSettings(Context context) {
        this.context = context;
        // The first entry of this string array resource becomes the default shutter sound below.
        this.fxNames = this.context.getResources().getStringArray(ArrayIds.shutter_sounds);
        this.settings = new HashMap();
        this.settings.put(
                "shutterspeed",
                new CameraOption(this.context.getString(StringIds.shutter_speed),
                        "shutterspeed", "100", CameraOption.QUALITY_LEVELS,
                        DrawableIds.shutter_speed));
        this.settings
                .put("shuttersound",
                        new CameraOption(this.context
                                .getString(StringIds.shutter_sound),
                                "shuttersound", this.fxNames[0], Arrays
                                        .asList(this.fxNames),
                                DrawableIds.shutter_sound));
        this.preferences = this.context.getSharedPreferences("APP_PREFERENCES",
                0);
        // An empty store counts as a first run: saving the defaults also writes the version marker
        // that the else branch checks.
        if ((this.preferences == null)
                || (this.preferences.getAll().isEmpty())) {
            Log.d("ExtraSettings",
                    "Unable to load app preferences. Create default values and save");
            saveDefaults();
        } else {
            // A missing version reads as -1 and is reported as an error, while a value other than
            // 1.0 only logs a warning; loading continues in both cases.
            float f = this.preferences.getFloat("AppVersion", -1.0F);
            if (f >= 0.0) {
                if (f != 1.0) {
                    Log.w("ExtraSettings", "Different app preferences version. App: " + 1.0F + " Pref: " + f);
                } else {
                    Log.d("ExtraSettings", "Preferences version number match! " + f);
                }
            } else {
                DebugManager.reportError("ExtraSettings",
                        "Unable to read version file from preferences");
            }

            for (String key : CameraOption.SHUTTER_KEYS) {
                // A key missing from the store yields "", which is still passed to setValue. Keys
                // in SHUTTER_KEYS that have no entry in the map are skipped.
                String prefvalue = preferences.getString(key, "");
                if (this.settings.get(key) != null) {
                    DebugManager.logDebug("ExtraSettings",
                            "Saving: " + key + " --> " + prefvalue);
                    ((CameraOption) this.settings.get(key))
                            .setValue(prefvalue);
                }
            }
        }
    }

    public final void saveDefaults() {
        DebugManager.logDebug("ExtraSettings",
                "Saving extrasettings preferences");
        SharedPreferences.Editor editor = this.preferences.edit();
        for (String key : CameraOption.SHUTTER_KEYS) {
            CameraOption option = (CameraOption) this.settings.get(key);
            if (option != null) {
                editor.putString(key, option.getValue());
                DebugManager.logDebug("ExtraSettings", "Saving: " + key
                        + " --> " + option.getValue());
            }
        }
        editor.putFloat("AppVersion", 1.0F);
        editor.commit();

    }

    /**
     * Returns a new list whose order follows HashMap iteration and is not fixed.
     */
    public final List getSettingsList() {
        return new ArrayList(this.settings.values());
    }

    public final CameraOption getSetting(String name) {
        return (CameraOption) this.settings.get(name);
    }

}
