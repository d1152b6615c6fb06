/*
 * On each scan broadcast, adds one entry to the activity's own list for every network name that
 * the Wi-Fi manager's latest results hold and the list lacks. It then sorts that list, refreshes
 * the adapter that shows it and hides the scanning progress view.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.View;

import com.cylenex.autosync.app.WifiSelectorActivity;
import kotlin.collections.CollectionsKt;

/** Adds the networks that a Wi-Fi scan found to the selector's list. */
public final class ScanReceiver extends BroadcastReceiver {
    private final WifiSelectorActivity activity;

    public ScanReceiver(WifiSelectorActivity activity, int unused) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        for (ScanResult result : wifiManager.getScanResults()) {
            // Results with an empty SSID are skipped, and a name already listed is not added
            // again, since several results can carry the same SSID.
            if (TextUtils.isEmpty(result.SSID) || findEntry(result.SSID)) {
                continue;
            }
            WifiEntry entry = new WifiEntry();
            entry.ssid = result.SSID;
            activity.wifiEntries.add(entry);
        }
        // The list is sorted only after all additions, so notifyDataSetChanged shows it in its
        // final order.
        CollectionsKt.sort(activity.wifiEntries);
        activity.wifiAdapter.notifyDataSetChanged();
        activity.scanningProgress.setVisibility(View.GONE);
    }

    /**
     * Linear search by exact SSID, so each scan result costs one pass over the list.
     */
    private boolean findEntry(String ssid) {
        for (Object o : activity.wifiEntries) {
            if (TextUtils.equals(((WifiEntry) o).ssid, ssid)) {
                return true;
            }
        }
        return false;
    }
}
