/*
 * Requests one Wi-Fi scan through WifiManager; a receiver registered before startScan takes the
 * next results broadcast, unregisters itself and passes getScanResults() to the listener set by
 * scanWifi.
 */
package com.thanosfisherman.wifiutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

/**
 * Stand-in for the WifiUtils library (not served here): a Wi-Fi scan through the platform
 * WifiManager. start() asks for a scan and hands the scan results to the listener when the
 * system announces them.
 */
public class WifiUtils {
    private static final String TAG = "WifiUtils";
    private static boolean logEnabled;

    public interface ScanResultsListener {
        void onScanResults(List<ScanResult> scanResults);
    }

    private final Context context;
    private ScanResultsListener listener;

    private WifiUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void enableLog(boolean enabled) {
        logEnabled = enabled;
    }

    public static WifiUtils withContext(Context context) {
        return new WifiUtils(context);
    }

    public WifiUtils scanWifi(ScanResultsListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                context.unregisterReceiver(this);
                List<ScanResult> results = wifiManager.getScanResults();
                if (logEnabled) {
                    Log.d(TAG, "scan results: " + results.size());
                }
                listener.onScanResults(results);
            }
        }, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        boolean started = wifiManager.startScan();
        if (logEnabled) {
            Log.d(TAG, "scan started: " + started);
        }
    }
}
