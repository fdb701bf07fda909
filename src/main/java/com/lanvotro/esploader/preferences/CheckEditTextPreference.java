/*
 * Implements a dialog preference for choosing a network name, either typed by hand or picked from
 * a Wi-Fi scan. onCreateDialogView builds a label, a text field, a Scan button and a "manually"
 * checkbox; the checkbox decides whether the field or the button is active. The Scan button goes
 * through statusCheck, which requires the location permission and then checks the GPS provider
 * before starting findWifiNetworks. The scan callback fills listItems and opens
 * createListPreferenceDialog, and picking an entry writes it into the text field. Only a positive
 * close of the main dialog saves the text and checkbox, through PreferenceHelper, and also stores
 * the text under this preference's own key.
 */
package com.lanvotro.esploader.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanvotro.esploader.R;
import com.thanosfisherman.wifiutils.WifiUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CheckEditTextPreference extends DialogPreference {

    /**
     * Last accepted network name; setValueEt also persists it under this preference's key.
     */
    private String etValue;
    /**
     * Checkbox flag mirrored into default shared preferences under chkKey by setValueChk.
     */
    private boolean chkValue;
    /**
     * Each onCreateDialogView call overwrites these views, and the listeners and onDialogClosed act
     * on the most recently built dialog.
     */
    private ProgressDialog pd;
    private Button button;
    private EditText editText;
    private TextView nbText;
    private CheckBox checkBox;
    /**
     * Key under which setValueChk stores the checkbox flag in the default shared preferences;
     * onDialogClosed saves the dialog's checkbox through PreferenceHelper instead, not under this
     * key.
     */
    protected static final String chkKey = "ChkKey";
    /**
     * Field initializers run after the super constructor has set the context, so getContext()
     * already returns it here.
     */
    SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

    public CheckEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateDialogView() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes raw pixels, so the 30-pixel side inset looks narrower on dense screens.
        params.setMargins(30, 0, 30, 0);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(params);
        LinearLayout btnLayout = new LinearLayout(getContext());
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        button = new Button(getContext());
        button.setText("Scan");
        LinearLayout.LayoutParams paramsBtn = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsBtn.setMargins(15, 0, 0, 0);
        // The button gets its own wrap-content params; paramsBtn, with its 15-pixel left margin,
        // is applied to the button row instead.
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        btnLayout.setLayoutParams(paramsBtn);
        checkBox = new CheckBox(getContext());

        editText = new EditText(getContext());
        nbText = new TextView(getContext());
        // The dialog starts from the values held by PreferenceHelper, not from etValue or
        // chkValue.
        editText.setText(PreferenceHelper.getSsidName(getContext()));
        checkBox.setChecked(PreferenceHelper.getSsidManualCb(getContext()));
        editText.setLayoutParams(params);
        checkBox.setLayoutParams(params);
        nbText.setLayoutParams(params);
        // Checked means manual entry: the field is editable and white, while Scan is disabled and
        // dimmed to 40% opacity. Unchecked reverses this, so only one input path is active at a
        // time.
        if(checkBox.isChecked()){
            editText.setEnabled(true);
            editText.setTextColor(getContext().getResources().getColor(R.color.white));
            button.setEnabled(false);
            button.setAlpha(0.4f);
        } else {
            editText.setEnabled(false);
            editText.setTextColor(getContext().getResources().getColor(R.color.gray30));
            button.setEnabled(true);
            button.setAlpha(1.0f);
        }
        nbText.setTextColor(Color.LTGRAY);
        nbText.setTextSize(13);
        nbText.setText(": this text will replace the String \"$your_ssid_maximum_32_characters\" in Sketch");
        checkBox.setText("manually");
        FrameLayout frameLayout = new FrameLayout(getContext());
        btnLayout.addView(button);
        btnLayout.addView(checkBox);
        layout.addView(nbText);
        layout.addView(editText);
        layout.addView(btnLayout);
        frameLayout.addView(layout);

        // Applies the same enable and colour rule as the initial setup each time the box is
        // toggled.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(checkBox.isChecked()){
                    editText.setEnabled(true);
                    editText.setTextColor(getContext().getResources().getColor(R.color.white));
                    button.setEnabled(false);
                    button.setAlpha(0.4f);
                } else {
                    editText.setEnabled(false);
                    editText.setTextColor(getContext().getResources().getColor(R.color.gray30));
                    button.setEnabled(true);
                    button.setAlpha(1.0f);
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A press only starts the permission and GPS checks; the scan itself may not run.
                statusCheck();
            }
        });
        return frameLayout;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Cancel or the negative button discards both the typed text and the checkbox change.
        if (positiveResult) {
            String s = editText.getText().toString();
            boolean b = checkBox.isChecked();
            // Each value goes to the change listener separately, so a listener may accept the name
            // and reject the flag, or the reverse. The accepted name is written twice: under this
            // preference's key by setValueEt, and through PreferenceHelper.
            if (callChangeListener(s)) {
                setValueEt(s);
                PreferenceHelper.setSsidName(getContext(), s);
            }
            if (callChangeListener(b)) {
                PreferenceHelper.setSsidManualCb(getContext(), b);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray ta, int index) {
        // Reads the XML default value as a string, which becomes defaultValue in
        // onSetInitialValue.
        return ta.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // With restoreValue true the stored string is used, falling back to an empty string if
        // nothing is stored; otherwise the XML default is taken.
        setValueEt(restoreValue ? getPersistedString("") : defaultValue.toString());
        // The checkbox flag defaults to true when chkKey has never been written.
        setValueChk(mySharedPreferences.getBoolean(chkKey, true));
    }

    public void setValueEt(String st) {
        etValue = st;
        persistString(etValue);
    }

    public String getValueEt() {
        return etValue;
    }

    public void setValueChk(boolean bl) {
        chkValue = bl;
        mySharedPreferences.edit().putBoolean(chkKey, chkValue).apply();
    }

    public boolean getValueChk() {
        return chkValue;
    }

    public static String getCurrentSsid(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo.isConnected()) {
            final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiManager.getConnectionInfo();
        }
        return null;
    }

    private boolean getStatusHotspot() {
        boolean result = false;

        WifiManager wifiManager = (WifiManager) getContext()
                .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Method[] wmMethods = wifiManager.getClass().getDeclaredMethods();
        for (Method method : wmMethods) {
            if (method.getName().equals("isWifiApEnabled")) {
                try {
                    result = (boolean) method.invoke(wifiManager);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private String getSsidHotspot() {
        String result = "";
        WifiManager wifiManager = (WifiManager) getContext()
                .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Method[] wmMethods = wifiManager.getClass().getDeclaredMethods();
        for (Method method : wmMethods) {
            if (method.getName().equals("getWifiApConfiguration")) {
                try {
                    WifiConfiguration configuration = (WifiConfiguration) method
                            .invoke(wifiManager);
                    result = configuration.SSID;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Order matters: a missing permission is handled first and stops the scan. A disabled GPS
     * provider then opens a dialog that can still start the scan without GPS. Only when both
     * checks pass does the scan start directly.
     */
    public void statusCheck() {
        final LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            buildAlertMessageNoPermissionLocation();
        } else if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        } else {
            try {
                new findWifiNetworks().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The background thread does no scanning itself: doInBackground only posts the WifiUtils scan
     * to the UI thread and returns. The spinner is therefore dismissed from the scan callback, not
     * from onPostExecute.
     */
    private class findWifiNetworks extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            // Clears the names from the previous scan so that repeated scans do not pile up
            // entries.
            listItems.clear();
            // Replaces any earlier spinner; the callback dismisses whichever dialog pd holds at
            // that time.
            pd = new ProgressDialog(getContext(), R.style.AlertDialogThemeDark);
            pd.setMessage("Scan for networks...");
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.show();
        }

        /**
         * The Activity cast requires the preference's context to be an Activity.
         */
        @Override
        protected String doInBackground(Void... voids) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WifiUtils.enableLog(true);
                    // The method reference refers to the Runnable's own getScanResults, since this
                    // is the anonymous Runnable.
                    WifiUtils.withContext(getContext())
                            .scanWifi(this::getScanResults)
                            .start();
                }

                // An empty result closes the spinner without opening the selection list.
                private void getScanResults(@NonNull final List<ScanResult> results) {
                    if (results.isEmpty()) {
                        Log.i("qwert", "SCAN RESULTS IT'S EMPTY");
                        pd.dismiss();
                        return;
                    }
                    // Walks the results from the last index down to 0; for three results it reads
                    // indices 2, 1 and 0, so listItems is in reverse scan order. The contains
                    // check keeps only the first copy of a repeated SSID, for example one network
                    // seen through two access points. size is a shared field, and it ends at -1.
                    size = results.size();
                    try {
                        size = size - 1;
                        while (size >= 0) {
                            Log.i("qwert-SSID", results.get(size).SSID);
                            String ssid = results.get(size).SSID;
                            if (!listItems.contains(ssid))
                                listItems.add(ssid);
                            size--;
                        }
                    } catch (Exception e) {
                    }
                    Log.i("qwert", "GOT SCAN RESULTS " + results);
                    // The selection list opens before the spinner is dismissed.
                    createListPreferenceDialog();
                    pd.dismiss();
                }

            });
            return null;
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
        }
    }

    private int size = 0;

    /**
     * Explains the missing location permission; CONTINUE only asks for it and does not start a
     * scan.
     */
    private void buildAlertMessageNoPermissionLocation() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogThemeDark);
        builder.setTitle("Request location permission");
        final String action_settings = "CONTINUE";
        final String message = getContext().getString(R.string.location_enable_request);
        builder.setMessage(message)
                .setPositiveButton(action_settings,
                        (dialog, id) -> {
                            checkPermissionFineLocation();

                        })
                .setNegativeButton("CANCEL",
                        (dialog, id) -> {
                            dialog.cancel();
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Offers the location settings screen, or a scan anyway if the user declines to enable GPS.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogThemeDark);
        builder.setTitle("Request enable GPS");
        final String action_settings = "CONTINUE ENABLE GPS";
        final String message = getContext().getString(R.string.gps_enable_request);
        builder.setMessage(message)
                .setPositiveButton(action_settings,
                        (dialog, id) -> getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton("CONTINUE WITHOUT ENABLE GPS",
                        (dialog, id) -> {
                            dialog.cancel();
                            try {
                                new findWifiNetworks().execute();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Scanned network names shared between the scan callback and createListPreferenceDialog;
     * positions in the dialog are indices into this list.
     */
    private List<String> listItems = new ArrayList<>();
    private void createListPreferenceDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogThemeDark);
        builder.setTitle("Select a network");
        builder.setIcon(R.drawable.ic_wifi);
        // Copies the names into an array for setItems; item positions match listItems indices.
        CharSequence[] charSequenceItems = listItems.toArray(new CharSequence[listItems.size()]);
        // A selection only fills the text field; it is saved only if the main dialog is later
        // closed with the positive button.
        builder.setItems(charSequenceItems, (dialog, position) -> {
            String value = listItems.get(position);
            editText.setText(value);
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns true when the permission is already held, and always true below API 23, where
     * permissions are granted at install time. Otherwise both branches send the same request with
     * request code 2 and return false. The result arrives asynchronously in the hosting Activity.
     */
    public boolean checkPermissionFineLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) getContext(),
                        android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ActivityCompat.requestPermissions((Activity) getContext(),
                            new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                            2);
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions((Activity) getContext(),
                            new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                            2);
                }
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }
}
