/*
 * Exercises the network-name and device-IP DialogPreferences of the settings screen, with the test
 * in the device's place. Through Robolectric shadows it grants or withholds location permission,
 * turns GPS on or off, and sets scan results and the Wi-Fi connection state. Each test opens a
 * dialog with its manual checkbox set, then either types a value or presses the scan button and
 * picks from the list dialog the scan opens. It then checks what PreferenceHelper holds and what
 * the row's summary shows after OK or Cancel.
 */
package com.lanvotro.esploader;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.preference.DialogPreference;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.lanvotro.esploader.preferences.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The network name and device IP dialogs; the test plays the device. */
@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class NetworkScanTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Screen screen;
    private AlertDialog dialog;

    @Before
    public void setUp() {
        // The scan tasks run in step with the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A fresh settings screen for each test; uploadViaWifi replaces it when the device IP row
        // has to be enabled.
        screen = new Screen();
    }

    private void open(String key, boolean manually) {
        screen.tap(key);
        dialog = (AlertDialog) ((DialogPreference) screen.pref(key)).getDialog();
        // Checked means manual entry with an editable field; unchecked disables the field and
        // leaves the scan to fill it, as the ssid tests check.
        Screen.find(dialog.getWindow().getDecorView(), CheckBox.class).setChecked(manually);
    }

    private EditText field() {
        return Screen.find(dialog.getWindow().getDecorView(), EditText.class);
    }

    private void scan() {
        // Relies on the scan button being the first Button in a depth-first walk of the dialog; OK
        // and Cancel are pressed through AlertDialog.getButton instead.
        Screen.find(dialog.getWindow().getDecorView(), Button.class).performClick();
        Screen.idle();
    }

    private void locationAllowed(boolean gps) {
        // Permission and an enabled GPS provider are the two conditions the scan checks before
        // scanning; ssidScanAsksForPermissionThenGpsAndCancelSavesNothing walks through both
        // prompts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
    }

    private void networksAround(String... names) {
        List<ScanResult> results = new ArrayList<>();
        for (String name : names) {
            // Only the SSID is set on each result, which is all the network list shows.
            ScanResult result = new ScanResult();
            result.SSID = name;
            results.add(result);
        }
        shadowOf((WifiManager) app.getSystemService(Application.WIFI_SERVICE)).setScanResults(results);
    }

    /** Picks the item of the list dialog that the scan opened, and returns the items. */
    private List<String> pick(ListView list, int position) {
        // The items are copied before the click so the caller can check exactly what the list
        // offered and in what order.
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i).toString());
        }
        list.performItemClick(null, position, position);
        Screen.idle();
        return items;
    }

    @Test
    public void ssidTypedManuallyIsSavedOnOk() {
        open("pref_set_ssid", true);
        assertTrue(field().isEnabled());
        field().setText("Workshop");
        Screen.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Workshop", PreferenceHelper.getSsidName(app));
        assertEquals("Workshop", screen.pref("pref_set_ssid").getSummary().toString());
    }

    @Test
    public void ssidScanListsEachNameOnceAndPickFillsField() {
        locationAllowed(true);
        // Home comes twice, yet the list must show Home and Lab once each in first-seen order, so
        // index 1 is Lab.
        networksAround("Home", "Lab", "Home");
        open("pref_set_ssid", false);
        assertFalse(field().isEnabled());
        scan();
        AlertDialog networks = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(List.of("Home", "Lab"), pick(networks.getListView(), 1));
        assertEquals("Lab", field().getText().toString());
        Screen.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Lab", PreferenceHelper.getSsidName(app));
        // OK after a scan saves the name and also stores the manual flag as false, the box's
        // unchecked state.
        assertFalse(PreferenceHelper.getSsidManualCb(app));
        assertEquals("Lab", screen.pref("pref_set_ssid").getSummary().toString());
    }

    @Test
    public void ssidScanFindingNoNetworkClosesTheSpinner() {
        locationAllowed(true);
        networksAround();
        open("pref_set_ssid", false);
        scan();
        // The system announces a finished scan even when it found nothing.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        Screen.idle();
        // The latest dialog is the scan's progress spinner, which the empty result must close
        // while the network dialog stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void ssidScanAsksForPermissionThenGpsAndCancelSavesNothing() {
        networksAround("Home");
        open("pref_set_ssid", false);
        scan();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Request location permission", shadowOf(ask).getTitle().toString());
        // Yes on the permission prompt asks the activity for ACCESS_FINE_LOCATION.
        Screen.press(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(screen.activity).getLastRequestedPermission().requestedPermissions[0]);

        // Permission is now granted but GPS is off, so the next scan asks to enable GPS; pressing
        // No still lets the scan go on and show its list.
        locationAllowed(false);
        scan();
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Request enable GPS", shadowOf(gps).getTitle().toString());
        Screen.press(gps, DialogInterface.BUTTON_NEGATIVE);
        pick(ShadowAlertDialog.getLatestAlertDialog().getListView(), 0);
        assertEquals("Home", field().getText().toString());
        // Cancel drops the picked name: nothing is stored and the manual flag keeps its default of
        // true.
        Screen.press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", PreferenceHelper.getSsidName(app));
        assertTrue(PreferenceHelper.getSsidManualCb(app));
    }

    /** The device IP is open to edits only while uploads go over WiFi. */
    private void uploadViaWifi() {
        // Wi-Fi connected and WiFi stored before the screen starts, so start-up keeps WiFi and
        // enables pref_scan_device.
        Screen.wifi(NetworkInfo.State.CONNECTED);
        PreferenceHelper.setUploadVia(app, "WiFi");
        screen = new Screen();
    }

    @Test
    public void deviceIpScanListsSubnetAndPickIsSaved() {
        uploadViaWifi();
        open("pref_scan_device", false);
        scan();
        Dialog addresses = ShadowDialog.getLatestDialog();
        // The address list is an androidx AlertDialog, unlike the framework dialog of the network
        // list, so it is fetched as a plain Dialog and cast.
        ListView list = ((androidx.appcompat.app.AlertDialog) addresses).getListView();
        List<String> items = pick(list, 0);
        assertTrue(items.containsAll(List.of("127.0.0.1", "127.0.0.254")));
        assertEquals(items.get(0), field().getText().toString());
        Screen.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(items.get(0), PreferenceHelper.getIpDevice(app));
        assertEquals(items.get(0), screen.pref("pref_scan_device").getSummary().toString());
    }

    @Test
    public void deviceIpTypedManuallyAndScanWithoutWifiShowsError() {
        uploadViaWifi();
        // Wi-Fi drops after the screen started with WiFi, so the row stays enabled but the scan
        // shows note_wifi_message instead of a list.
        Screen.wifi(NetworkInfo.State.DISCONNECTED);
        open("pref_scan_device", false);
        scan();
        assertTrue(screen.shows(app.getString(R.string.note_wifi_message)));
        // No list dialog opened: the IP dialog is still the latest one.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        // Manual entry works without Wi-Fi, and OK saves the typed address.
        Screen.find(dialog.getWindow().getDecorView(), CheckBox.class).setChecked(true);
        field().setText("10.1.2.3");
        Screen.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("10.1.2.3", PreferenceHelper.getIpDevice(app));
        assertEquals("10.1.2.3", screen.pref("pref_scan_device").getSummary().toString());
    }
}
