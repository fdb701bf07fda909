/*
 * Lets the user set the IP address of a target device, either typed by hand or picked from a list
 * of addresses found by scanning the local subnet. onCreateDialogView builds all views in code,
 * and a "manually" checkbox switches between an editable text field and an enabled Scan button.
 * Scan checks for Wi-Fi or an active hotspot, then runs findSubnetDevices. That task shows a
 * spinner, gathers each found IP into listItems on the UI thread, waits for the scan to end and
 * opens a list dialog whose choice fills the text field. On a positive close the text and checkbox
 * state are stored through PreferenceHelper, and the text is also persisted as this preference's
 * own string value.
 */
package com.lanvotro.esploader.preferences;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanvotro.esploader.R;
import com.stealthcopter.networktools.SubnetDevices;
import com.stealthcopter.networktools.subnet.Device;

import de.mateware.snacky.Snacky;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class EditTextDialogSetIPPreference extends DialogPreference{
    /**
     * Key in the default SharedPreferences under which setValueChk stores the checkbox state;
     * onSetInitialValue reads it with a default of true.
     */
    protected static final String chkKey = "ChkKey";
    /**
     * These views are recreated each time onCreateDialogView runs, so the listeners and
     * onDialogClosed always act on the views of the most recently built dialog.
     */
    private CheckBox checkBox;
    private EditText editText;
    private Button button;
    private TextView nbText;
    private ProgressDialog pd;
    /**
     * Initialised after the super constructor has run, so getContext() is already available here.
     */
    SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    private String etValue;
    private boolean chkValue;
    /**
     * IP strings from the latest scan. onPreExecute clears it, appendResultsText adds to it on the
     * UI thread, and the list dialog maps a clicked index straight back into it.
     */
    private List<String> listItems = new ArrayList<>();
    private int size = 0;
    private ProgressDialog progressDialog;
    /**
     * Type codes for snackyBar; a value other than CONFIRM, ERROR or INFO shows no snackbar.
     */
    int CONFIRM = 1;
    int ERROR = -1;
    int INFO = 2;


    public EditTextDialogSetIPPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextDialogSetIPPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateDialogView() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins of 30 on the left and right, shared by the outer layout, the text field, the
        // checkbox and the label.
        params.setMargins(30, 0, 30, 0);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(params);
        LinearLayout btnLayout = new LinearLayout(getContext());
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        button = new Button(getContext());
        button.setText("Scan IP");
        LinearLayout.LayoutParams paramsBtn = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These params give the button row a left margin of 15; the button itself gets its own
        // wrap-content params.
        paramsBtn.setMargins(15, 0, 0, 0);
        button.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        btnLayout.setLayoutParams(paramsBtn);

        checkBox = new CheckBox(getContext());
        editText = new EditText(getContext());
        nbText = new TextView(getContext());
        // The fields are prefilled from PreferenceHelper, not from etValue or chkValue.
        editText.setText(PreferenceHelper.getIpDevice(getContext()));
        checkBox.setChecked(PreferenceHelper.getIpManualCb(getContext()));
        editText.setLayoutParams(params);
        checkBox.setLayoutParams(params);
        nbText.setLayoutParams(params);
        // The checkbox listener is attached only further down, so setChecked above does not
        // trigger it; this block sets the same initial state by hand. Checked means manual entry:
        // the text is editable and Scan is disabled and dimmed to 0.4 alpha. Unchecked greys the
        // text and enables Scan.
        if (checkBox.isChecked()) {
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
        nbText.setText(": set IP of the target ESP8266 which will be updated via OTA");
        checkBox.setText("manually");

        FrameLayout frameLayout = new FrameLayout(getContext());
        btnLayout.addView(button);
        btnLayout.addView(checkBox);

        layout.addView(nbText);
        layout.addView(editText);
        layout.addView(btnLayout);
        frameLayout.addView(layout);
        // Keep this in step with the initial-state block above, or the dialog will open in a state
        // that differs from what toggling produces.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkBox.isChecked()) {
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
            public void onClick(View v) {
                ConnectivityManager cm = (ConnectivityManager) getContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                // A scan starts when Wi-Fi is connected, or when it is not but getStatusHotspot
                // reports the hotspot on; otherwise an error snackbar is shown and nothing is
                // scanned.
                if (wifi.isConnected()) {
                    new findSubnetDevices().execute();
                } else {
                    if (!getStatusHotspot()) {
                        snackyBar(getContext().getString(R.string.note_wifi_message), ERROR,
                                Snacky.LENGTH_LONG);
                    } else {
                        new findSubnetDevices().execute();
                    }
                }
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
        // Nothing is saved on cancel. The checkbox is written only when the listener accepts the
        // boolean, whether or not it accepts the text.
        if (positiveResult) {
            // Both values are read before either listener call. The change listener therefore
            // receives a String first and then a Boolean, and must handle both types.
            String value = editText.getText().toString();
            boolean chk = checkBox.isChecked();
            if (callChangeListener(value)) {
                // The text is stored twice: under this preference's own key through persistString,
                // and through PreferenceHelper.
                setValueEt(value);
                PreferenceHelper.setIpDevice(getContext(), value);
            }
            if (callChangeListener(chk)) {
                PreferenceHelper.setIpManualCb(getContext(), chk);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray ta, int index) {
        // Supplies the declared default as a String; onSetInitialValue receives it when there is
        // no persisted value to restore.
        return ta.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Load value from flash memory
        setValueEt(restoreValue ? getPersistedString("") : defaultValue.toString());

        // Reads the checkbox flag under chkKey (true if absent) and writes it straight back
        // through setValueChk.
        setValueChk(mySharedPreferences.getBoolean(chkKey, true));
    }

    /**
     * Keeps the text in etValue and writes it under this preference's key.
     */
    public void setValueEt(String value) {
        etValue = value;

        // Save value to flash memory
        persistString(value);
    }

    public String getValueEt() {
        return etValue;
    }

    public void setValueChk(boolean value) {
        // apply() writes asynchronously; chkValue is updated at once, so getValueChk reflects the
        // new value before the write completes.
        chkValue = value;
        mySharedPreferences.edit().putBoolean(chkKey, chkValue).apply();
    }

    public boolean getValueChk() {
        return chkValue;
    }

    public static String getCurrentSsid(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (networkInfo.isConnected()) {
            final WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            wifiManager.getConnectionInfo();
        }
        return null;
    }

    private boolean getStatusHotspot() {
        WifiManager manager = (WifiManager) getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // The method is searched among the declared methods of the runtime WifiManager class. If
        // no method is named isWifiApEnabled, or the call throws one of the caught exceptions, the
        // result stays false. If several match, the last one invoked decides.
        Method[] wmMethods = manager.getClass().getDeclaredMethods();
        boolean isWifiAPEnabled = false;

        // Hidden WifiManager API, looked up by reflection
        for (Method method : wmMethods) {
            if (method.getName().equals("isWifiApEnabled")) {
                try {
                    isWifiAPEnabled = (Boolean) method.invoke(manager);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (java.lang.reflect.InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        return isWifiAPEnabled;
    }

    private String getSsidHotspot() {
        WifiManager manager = (WifiManager) getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Same reflective lookup as getStatusHotspot, for a method named getWifiApConfiguration.
        // ssid stays "" when no such method exists or the call throws one of the caught
        // exceptions.
        Method[] methods = manager.getClass().getDeclaredMethods();
        String ssid = "";
        for (Method method : methods)
            if (method.getName().equals("getWifiApConfiguration")) {
                try {
                    WifiConfiguration config =
                            (WifiConfiguration) method.invoke(manager);
                    ssid = config.SSID;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (java.lang.reflect.InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        return ssid;
    }

    /**
     * Called from the scan's callback thread. The add is posted to the UI thread, so listItems is
     * changed only on the main thread. Only the IP is kept; mac and hostName are ignored. The cast
     * requires the preference's context to be an Activity.
     */
    private void appendResultsText(String ipAddress, String macAddress, String hostName) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            public void run() {
                listItems.add(ipAddress);
                Log.d("qwer-ip", ipAddress);
            }
        });
    }

    private void createListPreferenceDialog() {
        AlertDialog.Builder listDialog = new AlertDialog.Builder(getContext(),
                R.style.AlertDialogThemeListItem);
        listDialog.setTitle("Select an IP address of ESP8266");
        listDialog.setCancelable(true);
        // The items are copied into an array now, so later list changes do not alter this dialog.
        // A tap at index which reads listItems.get(which); for example, the third row fills the
        // field with listItems.get(2). With no results the dialog shows only its title.
        listDialog.setItems(listItems.toArray(new CharSequence[listItems.size()]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String strName = listItems.get(which);
                editText.setText(strName);

            }
        });
        listDialog.create().show();
    }

    /**
     * The three branches build the same snackbar and differ only in background colour and icon:
     * green with a check, red with an error icon, grey with an info icon.
     */
    void snackyBar(String msg, int type, int length) {
        if (type == CONFIRM) {
            Snacky.builder()
                    .setActivity((Activity) getContext())
                    .setBackgroundColor(getContext()
                            .getResources().getColor(R.color.green30))
                    .setText(msg)
                    .setDuration(length)
                    .setIcon(R.drawable.ic_check)
                    .build()
                    .show();
        } else if (type == ERROR) {
            Snacky.builder()
                    .setActivity((Activity) getContext())
                    .setBackgroundColor(getContext().getResources().getColor(R.color.red30))
                    .setText(msg)
                    .setDuration(length)
                    .setIcon(R.drawable.ic_error)
                    .build()
                    .show();
        } else if (type == INFO) {
            Snacky.builder()
                    .setActivity((Activity) getContext())
                    .setBackgroundColor(getContext().getResources().getColor(R.color.gray30))
                    .setText(msg)
                    .setDuration(length)
                    .setIcon(R.drawable.ic_info)
                    .build()
                    .show();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread. doInBackground blocks its worker thread
     * until the scan reports that it has finished. The result value is always null and serves only
     * to trigger onPostExecute.
     */
    private class findSubnetDevices extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getContext(), R.style.AlertDialogThemeDark);

            progressDialog.setMessage("Scan for IP address of devices...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the user cannot dismiss the spinner while the worker is blocked
            // on the latch.
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Cleared before each scan so addresses from an earlier scan do not mix into the new
            // list.
            listItems.clear();
        }

        @Override
        protected String doInBackground(Void... params) {
            SubnetDevices subnetDevices = SubnetDevices.fromLocalAddress();
            // Count of 1: the single countDown in onFinished releases the await below.
            final CountDownLatch finished = new CountDownLatch(1);
            subnetDevices.findDevices(new SubnetDevices.OnSubnetDeviceFound() {

                @Override
                public void onDeviceFound(Device device) {
                    appendResultsText(device.ip, device.mac, device.hostname);
                }

                @Override
                public void onFinished(ArrayList<Device> devicesFound) {
                    finished.countDown();
                }
            });
            // findDevices returns at once; the list is shown only after the scan has finished.
            try {
                finished.await();
            } catch (InterruptedException e) {
                // If interrupted, the task still returns, and the list dialog opens with whatever
                // addresses were collected so far.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The spinner is dismissed before the selection dialog is shown, so the two never
            // overlap.
            progressDialog.dismiss();
            createListPreferenceDialog();
            super.onPostExecute(result);
        }
    }
}
