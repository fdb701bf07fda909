/*
 * Wraps getDefaultSharedPreferences with a typed getter and setter per setting, each naming its
 * key once in a private constant. Strings default to an empty string except the upload method,
 * which defaults to USB, and the two checkbox flags default to true. Every setter writes with
 * apply, so a read straight after sees the new value while the disk write happens later.
 */
package com.lanvotro.esploader.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the settings in the default SharedPreferences, the store that the settings
 * screen's PreferenceManager listens on, so each save reaches its change listener. Values that
 * the settings XML shows under a key of its own are kept under that key.
 */
@SuppressWarnings("deprecation")
public class PreferenceHelper {
    private static final String UPLOAD_VIA = "pref_uploadvia";
    private static final String RESET_METHOD = "pref_resetmethod";
    private static final String SSID_PASSWORD = "pref_set_password";
    private static final String TOKEN1 = "pref_set_token1";
    /**
     * The network-name and device-IP dialogs keep their values under these keys rather than under
     * their rows' keys pref_set_ssid and pref_scan_device; the tests read them back through this
     * class.
     */
    private static final String SSID_NAME = "ssid_name";
    private static final String SSID_MANUAL_CB = "ssid_manual_cb";
    private static final String IP_DEVICE = "ip_device";
    private static final String IP_MANUAL_CB = "ip_manual_cb";

    /**
     * Looked up on every call rather than cached; any Context of the same app reaches the same
     * default store.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    private static void setString(Context context, String key, String value) {
        // apply updates the in-memory map at once and persists in the background, so callers never
        // block on disk.
        prefs(context).edit().putString(key, value).apply();
    }

    // The "manually" checkboxes start checked, as the dialogs' own ChkKey does.
    private static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, true);
    }

    private static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getUploadVia(Context context) {
        // USB is what an unset upload method reads as; the settings screen also rewrites a stored
        // WiFi back to USB when Wi-Fi is not connected, as the tests show.
        return getString(context, UPLOAD_VIA, "USB");
    }

    public static void setUploadVia(Context context, String value) {
        setString(context, UPLOAD_VIA, value);
    }

    /**
     * There is no setter: the reset method is written by its ListPreference under this same key,
     * and resetMethodSummaryShowsChoice reads the picked value back through this getter.
     */
    public static String getResetMethod(Context context) {
        return getString(context, RESET_METHOD, "");
    }

    public static String getSsidPassword(Context context) {
        return getString(context, SSID_PASSWORD, "");
    }

    public static void setSsidPassword(Context context, String value) {
        setString(context, SSID_PASSWORD, value);
    }

    public static String getToken1(Context context) {
        return getString(context, TOKEN1, "");
    }

    public static void setToken1(Context context, String value) {
        setString(context, TOKEN1, value);
    }

    public static String getSsidName(Context context) {
        return getString(context, SSID_NAME, "");
    }

    public static void setSsidName(Context context, String value) {
        setString(context, SSID_NAME, value);
    }

    public static boolean getSsidManualCb(Context context) {
        return getBoolean(context, SSID_MANUAL_CB);
    }

    public static void setSsidManualCb(Context context, boolean value) {
        setBoolean(context, SSID_MANUAL_CB, value);
    }

    public static String getIpDevice(Context context) {
        return getString(context, IP_DEVICE, "");
    }

    public static void setIpDevice(Context context, String value) {
        setString(context, IP_DEVICE, value);
    }

    public static boolean getIpManualCb(Context context) {
        return getBoolean(context, IP_MANUAL_CB);
    }

    public static void setIpManualCb(Context context, boolean value) {
        setBoolean(context, IP_MANUAL_CB, value);
    }
}
