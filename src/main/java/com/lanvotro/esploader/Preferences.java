/*
 * Copies each preference's current value into its summary. The screen-wide sync walks every key
 * stored in the SharedPreferences and hands each to the single-key sync, which looks the
 * preference up and sets the summary by its type.
 */
package com.lanvotro.esploader;

import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

/**
 * Keeps the summary of each list and text preference showing its current value.
 */
@SuppressWarnings("deprecation")
public class Preferences {

    /** The whole screen: each preference with a stored value. */
    public static void sync(PreferenceManager manager) {
        // Only stored keys are visited, so a preference never saved keeps the summary it already
        // had.
        for (String key : manager.getSharedPreferences().getAll().keySet()) {
            sync(manager, key);
        }
    }

    /** The preference of the changed key, if the screen has one. */
    public static void sync(PreferenceManager manager, String key) {
        Preference preference = manager.findPreference(key);
        // A key with no preference on this screen gives null, which matches neither branch; other
        // types such as switches are left alone. A list shows its entry label, not the stored
        // value.
        if (preference instanceof ListPreference) {
            preference.setSummary(((ListPreference) preference).getEntry());
        } else if (preference instanceof EditTextPreference) {
            preference.setSummary(((EditTextPreference) preference).getText());
        }
    }
}
