/*
 * Uses the platform's multiple-choice row layout and fills each CheckedTextView from its
 * WifiEntry.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.cylenex.drivesync.R;

import java.util.List;

/** Shows the Wi-Fi selector's rows as ticked or not. */
public final class WifiEntryAdapter extends ArrayAdapter<WifiEntry> {
    public WifiEntryAdapter(Context context, List<WifiEntry> entries) {
        super(context, android.R.layout.simple_list_item_multiple_choice, entries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or reuses the row and sets the item's toString text, which the
        // next lines overwrite.
        CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
        WifiEntry entry = getItem(position);
        String name = entry.ssid == null ? getContext().getString(R.string.label_all_wifis) : entry.ssid;
        // A connected network's name is put into the label_wifi_connected format.
        view.setText(entry.connected ? getContext().getString(R.string.label_wifi_connected, name) : name);
        // The tick comes from entry.selected, so a reused row always matches its entry.
        view.setChecked(entry.selected);
        return view;
    }
}
