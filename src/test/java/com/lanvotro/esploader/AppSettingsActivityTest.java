/*
 * Drives AppSettingsActivity through Screen as a user would and checks both what the rows show and
 * what PreferenceHelper stores. Each test starts a fresh activity. Robolectric gives each test
 * fresh SharedPreferences, but the static purchase flags on MainActivity are reset by hand after
 * each test. The cases cover the start-up fallback to USB without Wi-Fi, edit dialogs that save on
 * OK and not on Cancel, the upload method switching which rows are enabled, the paid
 * pref_googledrive switch and its upgrade dialog, the menu, and the restart flag kept across
 * recreation.
 */
package com.lanvotro.esploader;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.lanvotro.esploader.preferences.PreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class AppSettingsActivityTest {
    /**
     * The same Application the activity uses, so values set here through PreferenceHelper are what
     * the screen reads at start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void unpaid() {
        // Static fields outlive a test in the same JVM, so a test that marks the app as paid would
        // leak into later ones without this.
        MainActivity.READY_TO_PURCHASE = false;
        MainActivity.buyPressed = false;
    }

    /** Opens the preference's dialog, types the text and presses the button. */
    private void edit(Screen screen, String key, String expectedPrefill, String text, int button) {
        // tap opens the DialogPreference's dialog and getDialog returns the one now showing; the
        // prefill check proves the dialog loaded the saved value before the new text replaces it.
        screen.tap(key);
        AlertDialog dialog = (AlertDialog) ((DialogPreference) screen.pref(key)).getDialog();
        EditText field = Screen.find(dialog.getWindow().getDecorView(), EditText.class);
        assertEquals(expectedPrefill, field.getText().toString());
        field.setText(text);
        Screen.press(dialog, button);
    }

    private void choose(Screen screen, String key, int index) {
        screen.tap(key);
        AlertDialog dialog = (AlertDialog) ((ListPreference) screen.pref(key)).getDialog();
        // Clicking an entry picks that index and closes the list dialog; idling then lets the
        // change listener, and any dialog it opens, run before the caller checks.
        dialog.getListView().performItemClick(null, index, index);
        Screen.idle();
    }

    @Test
    public void startShowsStoredValuesAndFallsBackToUsbWithoutWifi() {
        // Stored before the activity starts, so the test checks what start-up loads rather than
        // what editing does.
        PreferenceHelper.setSsidPassword(app, "secret");
        PreferenceHelper.setUploadVia(app, "WiFi");
        Screen screen = new Screen();
        Toolbar toolbar = screen.activity.findViewById(R.id.my_awesome_toolbar);
        assertEquals("Settings", toolbar.getTitle().toString());
        assertEquals("secret", screen.pref("pref_set_password").getSummary().toString());
        // No Wi-Fi state is set here, so start-up turns the stored WiFi back into USB, both in the
        // store and in the row's summary.
        assertEquals("USB", PreferenceHelper.getUploadVia(app));
        assertEquals("USB", screen.pref("pref_uploadvia").getSummary().toString());
        // The row shows nodemcu although nothing was stored for the reset method in this test.
        assertEquals("nodemcu", screen.pref("pref_resetmethod").getSummary().toString());
        // Under USB the reset method is editable and the device IP row is not; WiFi swaps the two,
        // as the next test checks.
        assertTrue(screen.pref("pref_resetmethod").isEnabled());
        assertFalse(screen.pref("pref_scan_device").isEnabled());
    }

    @Test
    public void wifiStaysWhenConnected() {
        // Wi-Fi is marked connected before the activity starts, because the fallback check runs at
        // start.
        Screen.wifi(NetworkInfo.State.CONNECTED);
        PreferenceHelper.setUploadVia(app, "WiFi");
        Screen screen = new Screen();
        assertEquals("WiFi", screen.pref("pref_uploadvia").getSummary().toString());
        assertTrue(screen.pref("pref_scan_device").isEnabled());
        assertFalse(screen.pref("pref_resetmethod").isEnabled());
    }

    @Test
    public void passwordOkSavesAndCancelKeepsIt() {
        PreferenceHelper.setSsidPassword(app, "old");
        Screen screen = new Screen();
        edit(screen, "pref_set_password", "old", "new", DialogInterface.BUTTON_POSITIVE);
        assertEquals("new", PreferenceHelper.getSsidPassword(app));
        assertEquals("new", screen.pref("pref_set_password").getSummary().toString());
        edit(screen, "pref_set_password", "new", "other", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("new", PreferenceHelper.getSsidPassword(app));
        assertEquals("new", screen.pref("pref_set_password").getSummary().toString());
    }

    @Test
    public void tokenOkSaves() {
        PreferenceHelper.setToken1(app, "t0");
        Screen screen = new Screen();
        edit(screen, "pref_set_token1", "t0", "t1", DialogInterface.BUTTON_POSITIVE);
        assertEquals("t1", PreferenceHelper.getToken1(app));
        assertEquals("t1", screen.pref("pref_set_token1").getSummary().toString());
    }

    @Test
    public void uploadViaWifiIsRefusedWithoutWifi() {
        Screen screen = new Screen();
        // Index 1 is the WiFi entry, as uploadViaSwitchesDeviceIpAndResetMethod shows by reading
        // WiFi back after the same pick.
        choose(screen, "pref_uploadvia", 1);
        assertEquals("USB", PreferenceHelper.getUploadVia(app));
        // The refusal is a separate alert titled note_wifi_title; the stored value stays USB and
        // the device IP row stays disabled.
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refusal.isShowing());
        assertEquals(app.getString(R.string.note_wifi_title), shadowOf(refusal).getTitle().toString());
        assertFalse(screen.pref("pref_scan_device").isEnabled());
    }

    @Test
    public void uploadViaSwitchesDeviceIpAndResetMethod() {
        Screen.wifi(NetworkInfo.State.CONNECTED);
        Screen screen = new Screen();
        choose(screen, "pref_uploadvia", 1);
        assertEquals("WiFi", PreferenceHelper.getUploadVia(app));
        assertEquals("WiFi", screen.pref("pref_uploadvia").getSummary().toString());
        assertTrue(screen.pref("pref_scan_device").isEnabled());
        assertFalse(screen.pref("pref_resetmethod").isEnabled());
        // Picking WiFi also puts a note about the device's firmware on screen.
        assertTrue(screen.shows("Ensure ESP8266 has been loaded firmware OTA before"));
        // Going back to index 0, USB, restores the start-up state of the two rows.
        choose(screen, "pref_uploadvia", 0);
        assertFalse(screen.pref("pref_scan_device").isEnabled());
        assertTrue(screen.pref("pref_resetmethod").isEnabled());
    }

    @Test
    public void resetMethodSummaryShowsChoice() {
        Screen screen = new Screen();
        // Index 1 of the reset list stores ck, and the summary shows the same text.
        choose(screen, "pref_resetmethod", 1);
        assertEquals("ck", PreferenceHelper.getResetMethod(app));
        assertEquals("ck", screen.pref("pref_resetmethod").getSummary().toString());
    }

    @Test
    public void homeFolderEditAndPaidDriveDisablesIt() {
        Screen screen = new Screen();
        edit(screen, "pref_set_homefolder", "ESP8266", "sketches", DialogInterface.BUTTON_POSITIVE);
        assertEquals("sketches", screen.pref("pref_set_homefolder").getSummary().toString());
        // Once paid, the switch turns on and off freely, and while it is on the home folder row is
        // disabled.
        MainActivity.READY_TO_PURCHASE = true;
        screen.tap("pref_googledrive");
        assertFalse(screen.pref("pref_set_homefolder").isEnabled());
        screen.tap("pref_googledrive");
        assertTrue(screen.pref("pref_set_homefolder").isEnabled());
    }

    /**
     * Unpaid, tapping the switch opens the upgrade dialog titled support_development, and leaves
     * the switch off and the home folder editable; the dialog is returned so each test can press a
     * different button.
     */
    private AlertDialog unpaidDrive(Screen screen) {
        screen.tap("pref_googledrive");
        assertFalse(((android.preference.SwitchPreference) screen.pref("pref_googledrive")).isChecked());
        assertTrue(screen.pref("pref_set_homefolder").isEnabled());
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(upgrade.isShowing());
        assertEquals(app.getString(R.string.support_development), shadowOf(upgrade).getTitle().toString());
        return upgrade;
    }

    @Test
    public void unpaidDriveIsUndoneAndLaterCloses() {
        Screen screen = new Screen();
        AlertDialog upgrade = unpaidDrive(screen);
        // The negative button only closes the dialog; the settings screen keeps running.
        Screen.press(upgrade, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(upgrade.isShowing());
        assertFalse(screen.activity.isFinishing());
    }

    @Test
    public void rateOpensWebPageWithoutStoreApp() {
        // checkActivities makes startActivity fail unless some activity resolves the intent, so
        // only the registered browser can take the rate request; the screen must therefore fall
        // back to the web page.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.lanvotro.esploader"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        Screen screen = new Screen();
        // Neutral is the rate button; the intent it starts must carry the same URI as the web page
        // registered above.
        Screen.press(unpaidDrive(screen), DialogInterface.BUTTON_NEUTRAL);
        Intent started = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(web.getData(), started.getData());
    }

    @Test
    public void buySetsFlagAndClosesScreen() {
        Screen screen = new Screen();
        // Buy sets MainActivity.buyPressed and finishes the settings screen.
        Screen.press(unpaidDrive(screen), DialogInterface.BUTTON_POSITIVE);
        assertTrue(MainActivity.buyPressed);
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void menuShowIntroAfterYesAndUpCloses() {
        Screen screen = new Screen();
        // The intro menu item first asks for confirmation, so no activity starts until Yes is
        // pressed.
        shadowOf(screen.activity).clickMenuItem(R.id.showintro);
        assertNull(shadowOf(screen.activity).getNextStartedActivity());
        Screen.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent intro = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(CanteenIntroActivity.class.getName(), intro.getComponent().getClassName());
        // android.R.id.home is the toolbar's up arrow, which finishes the screen.
        shadowOf(screen.activity).clickMenuItem(android.R.id.home);
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void restartFlagSurvivesRecreation() {
        Screen screen = new Screen();
        Bundle before = new Bundle();
        // A fresh screen saves restart as false; after one saved edit it is true, and recreate
        // carries it through the saved and restored Bundle.
        screen.controller.saveInstanceState(before);
        assertFalse(before.getBoolean("restart"));
        edit(screen, "pref_set_token1", "", "t", DialogInterface.BUTTON_POSITIVE);
        screen.controller.recreate();
        Bundle after = new Bundle();
        screen.controller.saveInstanceState(after);
        assertTrue(after.getBoolean("restart"));
    }
}
