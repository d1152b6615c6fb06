/*
 * Runs when the dialog is confirmed, for example through EditorActionHandler on the keyboard's
 * "done". Blank input puts an error on the field and keeps the dialog open. Otherwise a matching
 * entry is ticked, or a new ticked entry is appended and the list re-sorted. The adapter is then
 * refreshed and the dialog closed.
 */
package app.core;

import android.app.Dialog;
import android.text.TextUtils;
import android.widget.EditText;

import com.cylenex.autosync.app.WifiSelectorActivity;
import com.cylenex.drivesync.R;
import kotlin.collections.CollectionsKt;

/** Takes the network name typed in the "add Wi-Fi" dialog: adds it ticked, or shows an error. */
public final class EditTextValidator implements Runnable {
    private final EditText input;
    private final WifiSelectorActivity activity;
    private final Dialog dialog;

    public EditTextValidator(EditText input, int unused, WifiSelectorActivity activity, Dialog dialog) {
        this.input = input;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        String ssid = input.getText().toString().trim();
        // Input of only spaces trims to empty and is rejected too.
        if (TextUtils.isEmpty(ssid)) {
            input.setError(activity.getString(R.string.message_field_cannot_be_blank));
            return;
        }
        for (Object o : activity.wifiEntries) {
            WifiEntry entry = (WifiEntry) o;
            // Entries with a null ssid become unticked, and the others keep their tick or gain one
            // on a match. Example: Home ticked and Cafe unticked; typing Cafe ticks Cafe and
            // leaves Home ticked.
            entry.selected = entry.ssid != null && (entry.selected || entry.ssid.equals(ssid));
            if (entry.ssid != null && entry.ssid.equals(ssid)) {
                // Clearing ssid marks it as found, so no duplicate entry is added below.
                ssid = null;
            }
        }
        if (ssid != null) {
            WifiEntry entry = new WifiEntry();
            entry.ssid = ssid;
            entry.selected = true;
            activity.wifiEntries.add(entry);
            // Sorts by WifiEntry's own ordering.
            CollectionsKt.sort(activity.wifiEntries);
        }
        activity.wifiAdapter.notifyDataSetChanged();
        dialog.dismiss();
    }
}
