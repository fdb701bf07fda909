/*
 * Shows the app's preference screen in a PreferenceActivity that gets an AppCompat toolbar, menu
 * and theming by sending content, action bar and lifecycle calls through one lazily created
 * AppCompatDelegate. onCreate first resets a Wi‑Fi upload choice to USB when neither Wi‑Fi nor the
 * hotspot is up. It then loads the preference XML, fills summaries from PreferenceHelper, and
 * enables either the device-IP entry or the reset-method entry depending on the upload method. A
 * SharedPreferences listener, active only between onResume and onPause, keeps summaries and
 * enabled states in step with edits and sets a restart flag that survives recreation through the
 * saved-state bundle. Click and change listeners put the pref_googledrive switch behind a purchase
 * prompt and refuse a move to Wi‑Fi upload while no Wi‑Fi link or hotspot exists.
 */
package com.lanvotro.esploader;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.lanvotro.esploader.preferences.CheckEditTextPreference;
import com.lanvotro.esploader.preferences.EditTextDialogPasswordPreference;
import com.lanvotro.esploader.preferences.EditTextDialogSetIPPreference;
import com.lanvotro.esploader.preferences.EditTextDialogToken1Preference;
import com.lanvotro.esploader.preferences.PreferenceHelper;

import de.mateware.snacky.Snacky;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The screen is built on the deprecated android.preference API, so deprecation warnings are
 * silenced for the whole class.
 */
@SuppressWarnings({"deprecation"})
public class AppSettingsActivity extends PreferenceActivity {
    // Declare Variable
    public static final String MY_PREFS_NAME = "MyPrefsFile";

    // Rows offered by createListPreferenceDialog; the tapped row index is read straight back from
    // this list, so its order must match what the dialog shows.
    List<String> listItems = new ArrayList<>();

    PreferenceScreen pPreferenceScreen;

    protected static final String chkKey = "ChkKey";

    private EditText editText;
    private CheckBox checkBox;
    // Created on first use by getDelegate; every AppCompat hook in this class reaches the same
    // instance, so toolbar, menus and lifecycle share one delegate.
    private AppCompatDelegate mDelegate;

    //variables
    private String etValue;
    private boolean chkValue;

    private boolean ipManualStatus;
    // saveinstance restart
    private boolean restart = false;
    private ProgressDialog progressDialog;

    // Style codes for snackyBar; a value other than these three makes snackyBar show nothing.
    int CONFIRM = 1;
    int ERROR = -1;
    int INFO = 2;

    // Built in onCreate, registered in onResume and unregistered in onPause, so it reacts only to
    // changes made while the screen is in front.
    private SharedPreferences.OnSharedPreferenceChangeListener mListener;

    @SuppressWarnings({"deprecation"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Try to restore bundle from "bundle" extra if original one is empty.
        if (getIntent().hasExtra("bundle")) {
            // When the launching intent carries a "bundle" extra and there is no real saved state,
            // that extra is used as the saved state, so the delegate, the framework and
            // onPostCreate all restore from it.
            if (savedInstanceState == null) {
                savedInstanceState = getIntent().getExtras().getBundle("bundle");
            }
        }

        // installViewFactory and the delegate's onCreate must run before super.onCreate, so
        // AppCompat can supply its own widget versions before any view is inflated.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);

        // Upload via Wi‑Fi needs either a connected Wi‑Fi interface or this device's own hotspot;
        // with neither, a stored Wi‑Fi choice would fail, so it is replaced before the preferences
        // load.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        String uploadVia = PreferenceHelper.getUploadVia(this);
//disable upload via wifi
        if (!info.isConnected() && !getStatusHotspot()) {
            // Example: the stored method contains the Wi‑Fi label, Wi‑Fi is off and the hotspot is
            // off, so the stored value becomes "USB" and the list below shows USB.
            if (uploadVia.contains(getString(R.string.pref_uploadvia_wifi))) {
                PreferenceHelper.setUploadVia(this, "USB");
            }
        }

        // Routed to the overridden setContentView, which hands the layout to the delegate rather
        // than the framework.
        setContentView(R.layout.activity_settings);
// Declare toolbar------------------------------------------------------------------
        Toolbar myToolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(myToolbar);
        myToolbar.setTitle(R.string.action_settings);
        // Valid only after setSupportActionBar above, because the delegate has no bar to return
        // until the toolbar is attached.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Every findPreference call below expects its key to be declared in this XML, and casts
        // the result to the specific preference class used there.
        addPreferencesFromResource(R.layout.settings);

        // Applied once for the whole manager here, and again for each changed key inside the
        // listener.
        Preferences.sync(getPreferenceManager());

        // Summaries start from the stored values read through PreferenceHelper, so the screen
        // shows the saved settings before any edit.
        EditTextDialogPasswordPreference setPasswordPref = (EditTextDialogPasswordPreference) findPreference("pref_set_password");
        setPasswordPref.setSummary(PreferenceHelper.getSsidPassword(this));

        EditTextDialogToken1Preference setToken1Pref = (EditTextDialogToken1Preference) findPreference("pref_set_token1");
        setToken1Pref.setSummary(PreferenceHelper.getToken1(this));

        CheckEditTextPreference setSSIDPref = (CheckEditTextPreference) findPreference("pref_set_ssid");
        setSSIDPref.setSummary(PreferenceHelper.getSsidName(this));

        final EditTextPreference setHomeFolderPref = (EditTextPreference) findPreference("pref_set_homefolder");
        setHomeFolderPref.setSummary(setHomeFolderPref.getText());
        // Home folder is not editable while Google Drive is enabled
        SwitchPreference chkGoogleDrivePreference = (SwitchPreference) findPreference("pref_googledrive");
        // Rule kept here and again in the listener: the home folder entry is disabled while
        // pref_googledrive is on and enabled while it is off.
        if (chkGoogleDrivePreference.isChecked()) {
            getPreferenceScreen().findPreference("pref_set_homefolder").setEnabled(false);
        } else {
            getPreferenceScreen().findPreference("pref_set_homefolder").setEnabled(true);
        }

        final EditTextDialogSetIPPreference scanPreference = (EditTextDialogSetIPPreference) findPreference("pref_scan_device");
        scanPreference.setSummary(PreferenceHelper.getIpDevice(this));

        final ListPreference resetMethodPref = (ListPreference) findPreference("pref_resetmethod");
        resetMethodPref.setSummary(PreferenceHelper.getResetMethod(this));

        final ListPreference uploadViaPref = (ListPreference) findPreference("pref_uploadvia");
        uploadViaPref.setSummary(PreferenceHelper.getUploadVia(this));

        // USB upload uses a reset method and no device IP; any other value turns the IP entry on
        // and the reset method off. Example: value "USB" disables the IP entry and enables the
        // reset method.
        if (uploadViaPref.getValue().contains("USB")) {
            scanPreference.setEnabled(false);
            resetMethodPref.setEnabled(true);
        } else {
            scanPreference.setEnabled(true);
            resetMethodPref.setEnabled(false);
        }

        // Each change first syncs the changed key, then refreshes that key's summary or enabled
        // states and sets restart; keys not listed get only the sync. Keys are compared against
        // string resources, while onCreate looks the same preferences up by literal keys, so both
        // must hold the same text.
        mListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @SuppressWarnings("deprecation")
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                Preferences.sync(getPreferenceManager(), key);
                if (key.equals(getString(R.string.pref_set_ssid))) {
                    CheckEditTextPreference setSSIDPref = (CheckEditTextPreference) findPreference(key);
                    setSSIDPref.setSummary(setSSIDPref.getValueEt());
                    restart = true;

                } else if (key.equals(getString(R.string.pref_uploadvia))) {
                    ListPreference listPref = (ListPreference) findPreference(key);

                    // Same USB rule as in onCreate, reapplied on each change so the enabled states
                    // follow the new value.
                    if (listPref.getValue().contains("USB")) {
                        scanPreference.setEnabled(false);
                        resetMethodPref.setEnabled(true);
                    } else {
                        scanPreference.setEnabled(true);
                        resetMethodPref.setEnabled(false);
                        // Only the non-USB branch shows this info bar, as a reminder that
                        // over-the-air upload needs suitable firmware already on the board.
                        snackyBar("Ensure ESP8266 has been loaded firmware OTA before", INFO, Snacky.LENGTH_LONG);
                    }
                    restart = true;
                } else if (key.equals(getString(R.string.pref_set_homefolder))) {
                    EditTextPreference setHomeFolderPref = (EditTextPreference) findPreference(key);
                    setHomeFolderPref.setSummary(setHomeFolderPref.getText());
                    restart = true;

                } else if (key.equals(getString(R.string.pref_set_password))) {
                    EditTextDialogPasswordPreference setPasswordPref = (EditTextDialogPasswordPreference) findPreference(key);
                    // The summary is read back through PreferenceHelper, not from the preference
                    // widget, so it shows whatever that helper returns for the stored value.
                    setPasswordPref.setSummary(PreferenceHelper.getSsidPassword(AppSettingsActivity.this));
                    restart = true;

                } else if (key.equals(getString(R.string.pref_set_token1))) {
                    EditTextDialogToken1Preference setToken1Pref = (EditTextDialogToken1Preference) findPreference(key);
                    setToken1Pref.setSummary(PreferenceHelper.getToken1(AppSettingsActivity.this));
                    restart = true;

                } else if (key.equals(getString(R.string.pref_scan_device))) {
                    EditTextDialogSetIPPreference scanPreference =
                            (EditTextDialogSetIPPreference) findPreference(key);
                    scanPreference.setSummary(scanPreference.getValueEt());
                    PreferenceHelper.getIpDevice(AppSettingsActivity.this);
                    restart = true;

                } else if (key.equals(getString(R.string.pref_googledrive))) {
                    SwitchPreference chkGoogleDrivePreference = (SwitchPreference) findPreference(key);

                    // Repeats the onCreate rule for the home folder entry on each toggle of the
                    // switch.
                    if (chkGoogleDrivePreference.isChecked()) {
                        getPreferenceScreen().findPreference("pref_set_homefolder").setEnabled(false);
                    } else {
                        getPreferenceScreen().findPreference("pref_set_homefolder").setEnabled(true);
                    }
                    restart = true;

                } else if (key.equals(getString(R.string.pref_main))) {
                    // This key changes nothing on screen; it only marks that a restart is due.
                    restart = true;
                }
            }
        };
        //------------------------------------------------------------------------------------------------
        // OnClickEvent
        //------------------------------------------------------------------------------------------------
        final SwitchPreference googleDrivePreference = (SwitchPreference) findPreference("pref_googledrive");
        // Returning true consumes the click in every case. When MainActivity.READY_TO_PURCHASE is
        // false and the click has just turned the switch on, it is switched back off and a prompt
        // offers later, rate or buy.
        googleDrivePreference.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        if (!MainActivity.READY_TO_PURCHASE) {
                            if (googleDrivePreference.isChecked()) {
                                googleDrivePreference.setChecked(false);
                                final AlertDialog alertdialog = new AlertDialog.Builder(AppSettingsActivity.this).create();
                                LayoutInflater inflater = getLayoutInflater();
                                View view = inflater.inflate(R.layout.dialog_gopro, null);
                                alertdialog.setView(view);
                                alertdialog.setIcon(getResources().getDrawable(R.mipmap.ic_launcher));
                                alertdialog.setTitle(getString(R.string.support_development));
                                alertdialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.later_text), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });

                                alertdialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.rate_text), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // The market: scheme needs a store app; if no activity
                                            // handles it, ActivityNotFoundException sends the user
                                            // to the same listing as a web page instead.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanvotro.esploader")));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lanvotro.esploader")));
                                        }

                                    }
                                });

                                alertdialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.buy_text), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Buy only sets the static MainActivity.buyPressed flag
                                        // and closes this screen through onBackPressed.
                                        MainActivity.buyPressed = true;
                                        onBackPressed();
                                    }
                                });
                                alertdialog.show();
                                // The dialog creates its views during show(), so this lookup and
                                // the text size change have to come after it.
                                TextView textViewMessage = alertdialog.findViewById(android.R.id.message);
                                textViewMessage.setTextSize(14);
                            }
                        }

                        return true;
                    }
                }
        );
// uploadvia--------------------------------------------------------------------------
        final ListPreference listPreferenceWifi = (ListPreference) findPreference("pref_uploadvia");
        // Returning false rejects the new value, so the stored value stays. This happens only when
        // the new value is Wi‑Fi, Wi‑Fi is down, the hotspot is off and the current value is USB.
        // Example: the current value is USB, the user picks Wi‑Fi with no link and no hotspot, so
        // a dialog explains why and nothing is saved.
        listPreferenceWifi.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                        if (newValue.toString().contains(getString(R.string.pref_uploadvia_wifi))
                                && !info.isConnected()
                                && !getStatusHotspot()
                                && listPreferenceWifi.getValue().contains(getString(R.string.pref_uploadvia_usb))) {
                            final AlertDialog alertdialog = new AlertDialog.Builder(AppSettingsActivity.this).create();
                            alertdialog.setTitle(getString(R.string.note_wifi_title));
                            alertdialog.setMessage(getString(R.string.note_wifi_message));
                            alertdialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertdialog.show();
                            TextView textViewMessage = alertdialog.findViewById(android.R.id.message);
                            textViewMessage.setTextSize(16);
                            return false;
                        }

                        return true;
                    }
                }
        );

    }

    // Shows listItems as a picker. The chosen entry becomes the pref_scan_device summary and is
    // saved under that key in the MY_PREFS_NAME file; apply() writes that file asynchronously.
    private void createListPreferenceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose esp8266 device");

        // The array is sized from the list, so an empty listItems gives a dialog with no rows and
        // no way to pick a device.
        builder.setItems(listItems.toArray(new CharSequence[listItems.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String str = listItems.get(which);
                findPreference("pref_scan_device").setSummary(str);

                SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                editor.putString("pref_scan_device", str);
                editor.apply();

            }
        });

        builder.create().show();

        // Hint to pick the device IP address
        Toast.makeText(getApplicationContext(), "Select the IP address used ESP8266 device", Toast.LENGTH_LONG).show();
    }

    // Asks for an IP address in a dialog prefilled with the current pref_scan_device summary. OK
    // shows the typed text as the summary and saves it as typed under pref_scan_device in
    // MY_PREFS_NAME; CANCEL changes nothing.
    private void createEditTextPreferenceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enter IP address");
        View viewInflated = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
        final AppCompatEditText input = viewInflated.findViewById(R.id.editText);

        builder.setView(viewInflated);
        builder.create();

        CharSequence scanDevice = findPreference("pref_scan_device").getSummary();
        input.setText(scanDevice);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                findPreference("pref_scan_device").setSummary(input.getText().toString());

                SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                editor.putString("pref_scan_device", input.getText().toString());
                editor.apply();

            }
        });

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);

        // Restores the flag written by onSaveInstanceState; with no saved state it keeps its
        // initial false, and a bundle without the key also yields false.
        if (savedInstanceState != null) {
            restart = savedInstanceState.getBoolean("restart");
        }
    }

    // Thin wrappers that give this framework activity the AppCompat action bar API through the
    // delegate.
    @SuppressWarnings("deprecation")
    private void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    @SuppressWarnings("deprecation")
    private ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    @SuppressWarnings("deprecation")
    public MenuInflater getMenuInflater() {
        // Overridden so that menu inflation, including in onCreateOptionsMenu, uses the delegate's
        // themed inflater.
        return getDelegate().getMenuInflater();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.intro_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }
// menu item selected----------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and is treated like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (item.getItemId() == R.id.showintro) {
            new AlertDialog.Builder(this)
                    .setTitle("Are you sure want to show intro the app?")
                    .setNegativeButton(R.string.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Shows the intro only after a yes; a no just dismisses the
                                    // question.
                                    Intent intent = new Intent(AppSettingsActivity.this, CanteenIntroActivity.class);
                                    startActivity(intent);
                                }
                            })
                    .show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }
//change listener--------------------------------------------------------------
    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause so the listener is never registered twice across
        // pause and resume cycles.
        getPreferenceManager().getSharedPreferences().
                registerOnSharedPreferenceChangeListener(mListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Each lifecycle step is also passed to the delegate after the framework has handled it.
        getDelegate().onPostResume();
    }

    @SuppressWarnings({"deprecation"})
    @Override
    public void onPause() {
        // Unregistered before super.onPause, so no change callback reaches a paused screen.
        getPreferenceManager().getSharedPreferences().
                unregisterOnSharedPreferenceChangeListener(mListener);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Saves the restart flag so a recreated screen, or an intent carrying this bundle as
            // "bundle", still knows that a restart is due.
            outState.putBoolean("restart", this.restart);
        }
    }
// Appcompat method------------------------------------------------------------
    private AppCompatDelegate getDelegate() {
        // Passing null as the callback means the delegate reports no action mode events back to
        // this activity.
        if (mDelegate == null) {
            mDelegate = AppCompatDelegate.create(this, null);
        }
        return mDelegate;
    }

    // Returns the given view unchanged when there is one; otherwise it builds a horizontal row
    // holding a weighted "Test" label followed by a toggle button.
    public View getView(View view, ViewGroup parent) {
        // Build a new view if current view is null
        if (view == null) {
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            TextView yourTextView = new TextView(this);
            yourTextView.setText("Test");

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.0f);
            yourTextView.setLayoutParams(layoutParams);

            linearLayout.addView(yourTextView);

            ToggleButton yourButton = new ToggleButton(this);
            linearLayout.addView(yourButton);

            view = linearLayout;
        }
        return view;
    }

    // isWifiApEnabled is matched by name among the methods that WifiManager's runtime class
    // declares itself, then invoked. The result is false when no such method exists or when a
    // reflection call fails, because the failure is only printed. If several methods matched, the
    // last one invoked decides.
    private boolean getStatusHotspot() {
        boolean isAPOn = false;

        // Hidden API, looked up by reflection
        WifiManager wManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        Method[] wmMethods = wManager.getClass().getDeclaredMethods();
        for (Method method : wmMethods) {
            if (method.getName().equals("isWifiApEnabled")) {
                try {
                    isAPOn = (boolean) method.invoke(wManager);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        return isAPOn;
    }

    // Same reflective lookup as getStatusHotspot, but it returns the SSID of the hotspot
    // configuration, or "" when no matching method is found or the call fails.
    private String getSsidHotspot() {
        String deviceName = "";

        WifiManager wManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        Method[] wmMethods = wManager.getClass().getDeclaredMethods();
        for (Method method : wmMethods) {
            if (method.getName().equals("getWifiApConfiguration")) {
                try {
                    WifiConfiguration info = (WifiConfiguration) method.invoke(wManager);
                    deviceName = info.SSID;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

        return deviceName;
    }

    // The style code picks the background colour and icon of the bar: CONFIRM green with a check,
    // ERROR red with an error icon, INFO gray with an info icon. The text and duration are passed
    // through unchanged.
    void snackyBar(String msg, int Style, int duration) {
        if (Style == CONFIRM) {
            Snacky.builder()
                    .setActivity(AppSettingsActivity.this)
                    .setBackgroundColor(getResources().getColor(R.color.green30))
                    .setText(msg)
                    .setDuration(duration)
                    .setIcon(R.drawable.ic_check)
                    .build()
                    .show();
        } else if (Style == ERROR) {
            Snacky.builder()
                    .setActivity(AppSettingsActivity.this)
                    .setBackgroundColor(getResources().getColor(R.color.red30))
                    .setText(msg)
                    .setDuration(duration)
                    .setIcon(R.drawable.ic_error)
                    .build()
                    .show();
        } else if (Style == INFO) {
            Snacky.builder()
                    .setActivity(AppSettingsActivity.this)
                    .setBackgroundColor(getResources().getColor(R.color.gray30))
                    .setText(msg)
                    .setDuration(duration)
                    .setIcon(R.drawable.ic_info)
                    .build()
                    .show();
        }
    }
}
