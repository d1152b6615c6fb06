/*
 * Builds the SSID list when the activity is created, shows it through a WifiEntryAdapter over
 * wifiEntries, and hands the chosen SSIDs back when doSelect finishes the activity. Its public
 * fields are used by helpers that receive this activity: the adapter, the item click listener, the
 * scan receiver and the dialog handlers. Lifecycle order matters here. onCreate creates
 * scanReceiver and locationRequestDelegate, onStart registers the receiver for scan results and
 * onStop unregisters it, and onResume starts a scan unless a location permission request is
 * pending.
 */
package com.cylenex.autosync.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.cylenex.drivesync.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.text.StringsKt;

import app.core.DialogShowHandler;
import app.core.EditTextValidator;
import app.core.EditorActionHandler;
import app.core.ErrorLog;
import app.core.LocationRequestDelegate;
import app.core.Logger;
import app.core.PathJoiner;
import app.core.ScanReceiver;
import app.core.ViewIdErrorReporter;
import app.core.WifiEntry;
import app.core.WifiEntryAdapter;
import app.core.WifiItemClickListener;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Lets the user pick Wifi SSIDs for a whitelist or a denylist. The list merges the SSIDs passed
 * in, configured networks and the connected network, each SSID at most once, and returns the
 * selection as "com.cylenex.selectedWifis".
 */
public final class WifiSelectorActivity extends BaseActivity {
    /**
     * Holds every row as a WifiEntry, including allWifiEntry when present, and is handed to the
     * adapter in onCreate.
     */
    public final ArrayList wifiEntries = new ArrayList<>();
    /**
     * Stays null in denylist mode; onCreate and doSelect use that null to tell the two modes
     * apart.
     */
    public WifiEntry allWifiEntry;
    public ScanReceiver scanReceiver;
    public WifiEntryAdapter wifiAdapter;
    public LocationRequestDelegate locationRequestDelegate;
    public View scanningProgress;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View root = getLayoutInflater().inflate(R.layout.wifi_list_activity, null, false);

        // make sure all required views of the layout are present
        int missingId = R.id.addWifi;
        MaterialToolbar toolbar = null;
        ListView wifiList = null;
        if (ViewBindings.findChildViewById(root, R.id.addWifi) != null) {
            missingId = R.id.appbar;
            if (ViewBindings.findChildViewById(root, R.id.appbar) != null) {
                missingId = R.id.save;
                if (ViewBindings.findChildViewById(root, R.id.save) != null) {
                    missingId = R.id.scanningProgress;
                    if (ViewBindings.findChildViewById(root, R.id.scanningProgress) != null) {
                        missingId = R.id.toolbar;
                        toolbar = ViewBindings.findChildViewById(root, R.id.toolbar);
                        if (toolbar != null) {
                            missingId = R.id.wifiList;
                            wifiList = ViewBindings.findChildViewById(root, R.id.wifiList);
                        }
                    }
                }
            }
        }
        if (wifiList == null) {
            ViewIdErrorReporter.report("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
            return;
        }

        setContentView((CoordinatorLayout) root);

        setupToolbar(toolbar);

        locationRequestDelegate = new LocationRequestDelegate(this);
        scanningProgress = findViewById(R.id.scanningProgress);
        scanningProgress.setVisibility(View.GONE);

        // build the Wifi list to be selected or deselect from
        Intent intent = getIntent();
        boolean denylistMode = intent.getBooleanExtra("com.cylenex.denylistMode", false);
        if (denylistMode) {
            setTitle(R.string.title_ssid_blacklist);
        } else {
            setTitle(R.string.title_ssid_whitelist);
            // Only the whitelist gets the "All Wifi's" row, and it is added first, before any
            // SSID.
            allWifiEntry = new WifiEntry();
        }
        if (allWifiEntry != null) {
            wifiEntries.add(allWifiEntry);
        }

        // if no SSIDs have been selected, use "All Wifi's" option (selected by default)
        String[] selectedWifis = getIntent().getStringArrayExtra("com.cylenex.selectedWifis");
        // A non-empty array deselects "All" and adds each passed SSID as a selected row. An empty
        // array selects "All". A missing extra leaves allWifiEntry as it was created.
        if ((selectedWifis != null) && (selectedWifis.length > 0)) {

            // at least one SSID was previously selected
            if (allWifiEntry != null) {
                allWifiEntry.selected = false;
            }
            try {
                for (String ssid : selectedWifis) {
                    WifiEntry wifiEntry = new WifiEntry();
                    wifiEntry.ssid = ssid;
                    wifiEntry.selected = true;
                    wifiEntries.add(wifiEntry);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                ErrorLog.info(e.getMessage());
                return;
            }
        } else if (selectedWifis != null) {
            // all wifis have been selected
            if (allWifiEntry != null) {
                allWifiEntry.selected = true;
            }
        }

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // include SSIDs that has a configured connection profile, even if not in range
        List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
        if (wifiConfigurations != null) {
            for (WifiConfiguration wc : wifiConfigurations) {
                WifiEntry wifiEntry = new WifiEntry();

                wifiEntry.ssid = wc.SSID == null ? "" : wc.SSID; // wc.SSID can be null, but WifiEntry.ssid can't
                // Configured rows are marked configured but not selected. An SSID already in the
                // list, such as one passed in, keeps its existing row.
                wifiEntry.configured = true;

                // if SSID is quoted with double-quotes. Remove quotes
                if (StringsKt.startsWith(wifiEntry.ssid, "\"", false) &&
                        wifiEntry.ssid.endsWith("\"")) {
                    // Strips one pair of surrounding quotes, so a quoted "Home" becomes Home and
                    // can match an SSID passed in; an unquoted name is kept as it is.
                    wifiEntry.ssid = wifiEntry.ssid.substring(1, wifiEntry.ssid.length() - 1);
                }

                // Empty names, including a null SSID turned into "", and the "<unknown ssid>"
                // placeholder are skipped. The uniqueness scan covers every row added so far.
                if (!TextUtils.isEmpty(wifiEntry.ssid) && !Intrinsics.areEqual(wifiEntry.ssid, "<unknown ssid>")) {
                    boolean isUnique = true;
                    for (Object o : wifiEntries) {
                        WifiEntry e = (WifiEntry) o;
                        if (TextUtils.equals(e.ssid, wifiEntry.ssid)) {
                            isUnique = false;
                            break;
                        }
                    }
                    if (isUnique) {
                        wifiEntries.add(wifiEntry);
                    }
                }
            }
        }

        // mark the SSID a device is currently connected to
        // to give user the opportunity to select it, if it doesn't have a connection profile
        boolean isAdded = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        try {
            // A NullPointerException here is logged and treated as no active network, so no SSID
            // is marked connected.
            networkInfo = cm.getActiveNetworkInfo();
        } catch (NullPointerException e) {
            Logger.error("Unexpected exception", e);
        }

        // Only an active network of the Wifi type is considered. With mobile data or no network,
        // no row is marked connected.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String ssid = wifiInfo.getSSID();
            if (ssid != null) {
                // if SSID is quoted with double-quotes. Remove quotes
                if (StringsKt.startsWith(ssid, "\"", false) && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
                if ((!TextUtils.isEmpty(ssid)) && !ssid.equals("<unknown ssid>")) {
                    // The loop does not break, so every row with this SSID is marked connected.
                    // When none matched, a new unselected row is added for it.
                    for (Object o : wifiEntries) {
                        WifiEntry e = (WifiEntry) o;

                        if (TextUtils.equals(e.ssid, ssid)) {
                            isAdded = true;
                            e.connected = true;
                        }
                    }
                    if (!isAdded) {
                        WifiEntry wifiEntry = new WifiEntry();
                        wifiEntry.ssid = ssid;
                        wifiEntry.connected = true;
                        wifiEntries.add(wifiEntry);
                    }
                }
            }
        }

        // Sorting uses WifiEntry's own comparison after all sources are merged, so the shown order
        // comes from that comparison rather than from insertion order.
        CollectionsKt.sort(wifiEntries);

        wifiAdapter = new WifiEntryAdapter(this, wifiEntries);
        wifiList.setAdapter(wifiAdapter);
        wifiList.setItemsCanFocus(true);
        wifiList.setOnItemClickListener(new WifiItemClickListener(this, 2));

        // Created here but registered only in onStart, which runs after onCreate.
        scanReceiver = new ScanReceiver(this, 2);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // While a location permission request is in progress, no scan starts and the progress view
        // is not shown from here.
        if (locationRequestDelegate.isRequestingPermission()) return;

        // start a scan for in-range Wifi networks
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.startScan();
        scanningProgress.setVisibility(View.VISIBLE);
    }


    @Override
    public final void onStart() {
        super.onStart();

        // Register BroadcastReceiver to listen for Wifi scan results
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(scanReceiver, filter);
    }

    @Override
    public final void onStop() {
        // Unregistering before super.onStop pairs with the registration in onStart, so each start
        // and stop cycle registers the receiver once.
        unregisterReceiver(scanReceiver);
        super.onStop();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public final void doAddWifi(View view) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_input_text, null);
        EditText inputText = dialogView.findViewById(R.id.inputText);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setTitle(R.string.label_wifi_ssid);
        // Both buttons get no listener here. Input handling is left to the validator and to the
        // handlers attached below, all built on the same dialog.
        builder.setPositiveButton(R.string.label_ok, (DialogInterface.OnClickListener) null);
        builder.setNegativeButton(R.string.label_cancel, (DialogInterface.OnClickListener) null);
        AlertDialog dialog = builder.create();
        EditTextValidator validator = new EditTextValidator(inputText, 10, this, dialog);
        inputText.setOnEditorActionListener(new EditorActionHandler(validator, 4));
        dialog.setOnShowListener(new DialogShowHandler(inputText, dialog, validator, 3));
        dialog.show();
    }

    public final void doSelect(View view) {
        ArrayList selectedSsids = new ArrayList();
        // with "All Wifi's" selected, an empty list is returned
        if (allWifiEntry == null || !allWifiEntry.selected) {
            Iterator iterator = wifiEntries.iterator();

            while (iterator.hasNext()) {
                WifiEntry entry = (WifiEntry) iterator.next();
                if (entry.selected) {
                    selectedSsids.add(entry.ssid);
                }
            }
        }

        // The array goes back under the same extra key the activity reads its initial selection
        // from, so the caller can pass it back unchanged.
        String[] ssids = (String[]) selectedSsids.toArray(new String[0]);
        Intent result = new Intent().putExtra("com.cylenex.selectedWifis", ssids);
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
