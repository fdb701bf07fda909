/*
 * Wraps one AppSettingsActivity brought up through setup and gives tests user-level actions on it.
 * Row taps go through the ListView by matching preference keys, button presses go through
 * AlertDialog.getButton, and each action ends by idling the main looper so listeners and any
 * dialogs they open have run before the test checks. The static helpers walk a view tree
 * depth-first to find a view by type or by visible text, and set the shadowed Wi-Fi state that the
 * activity reads.
 */
package com.lanvotro.esploader;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/** What a user does on the settings screen: taps a row, a button, reads the screen. */
@SuppressWarnings("deprecation")
class Screen {
    final ActivityController<AppSettingsActivity> controller;
    final AppSettingsActivity activity;

    Screen() {
        controller = Robolectric.buildActivity(AppSettingsActivity.class).setup();
        activity = controller.get();
    }

    /** The device's Wi-Fi connection. */
    static void wifi(NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Builds an available Wi-Fi NetworkInfo carrying the given state; callers differ only in
        // that state.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                null, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Preference pref(String key) {
        return activity.findPreference(key);
    }

    /** Taps the preference's row in the list. */
    void tap(String key) {
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every row whose key matches is clicked; a key missing from the list clicks nothing
            // and raises no error here.
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                // A click with a null view still reaches the preference screen's item listener,
                // which opens the row's dialog or toggles its switch.
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    static void press(Dialog dialog, int which) {
        ((android.app.AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    /** The first view of the type in the dialog or activity window. */
    static <T extends View> T find(View root, Class<T> type) {
        // The root itself counts, so a call on an EditText returns that EditText; null comes back
        // when nothing in the tree matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a text view on the screen shows the text. */
    static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            // A hidden match gives false, and the search carries on with its siblings, so a later
            // visible copy of the text still counts.
            return root.isShown();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    boolean shows(String text) {
        // Searches only the activity's window; dialogs have decor views of their own and are not
        // reached from here.
        return shows(activity.getWindow().getDecorView(), text);
    }
}
