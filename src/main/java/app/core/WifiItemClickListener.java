/*
 * Toggles the clicked entry in the activity's wifiEntries. Selecting an entry also clears the
 * entries of the other kind. The list is then redrawn through wifiAdapter.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;

import com.cylenex.autosync.app.WifiSelectorActivity;

/** Ticks or unticks a network; "all Wi-Fi networks" and single networks exclude each other. */
public final class WifiItemClickListener implements AdapterView.OnItemClickListener {
    private final WifiSelectorActivity activity;

    /**
     * The second argument is ignored.
     */
    public WifiItemClickListener(WifiSelectorActivity activity, int unused) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WifiEntry entry = (WifiEntry) activity.wifiEntries.get(position);
        entry.selected = !entry.selected;
        // Unticking an entry clears nothing else.
        if (entry.selected) {
            for (Object o : activity.wifiEntries) {
                WifiEntry other = (WifiEntry) o;
                // The test is true when exactly one of the two is the all-networks entry. Ticking
                // "all" therefore clears every network, while ticking a network clears only "all"
                // and leaves other networks ticked. The clicked entry never matches itself.
                if ((entry == activity.allWifiEntry) != (other == activity.allWifiEntry)) {
                    other.selected = false;
                }
            }
        }
        activity.wifiAdapter.notifyDataSetChanged();
    }
}
