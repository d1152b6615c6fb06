/*
 * Shows the sync history as one text row per event from the process's single event database, with
 * an empty-state view when there are none. refresh() rebuilds the whole adapter on each call, so
 * onResume and any outside caller that wants fresh rows just call it, and it needs the page's view
 * to exist. Each row is built by describe, which takes its label from labelOf's table of event
 * codes and adds the path and message when the event has them.
 */
package com.cylenex.autosync.syncevent;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.cylenex.drivesync.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import app.core.SyncEvent;

/** The sync history page: the events of the last passes, newest first. */
public final class SyncEventFragment extends Fragment {
    public ExtendedFloatingActionButton fabSync;
    public ExtendedFloatingActionButton fabCancelSync;
    /** True while this page is the one shown. */
    public boolean visible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sync_event_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the page comes back, so events logged while it was hidden appear
        // without any other trigger.
        refresh();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Reloads the shown events. */
    public void refresh() {
        View view = getView();
        // Before onCreateView or after the view is destroyed there is nothing to fill, so the call
        // does nothing then.
        if (view == null) {
            return;
        }
        List<String> rows = new ArrayList<>();
        // Every stored event becomes a row, in the order getAll returns them; no paging or limit
        // is applied here.
        for (SyncEvent event : SyncEventDb.holder.getInstance().eventDao().getAll()) {
            rows.add(describe(event));
        }
        ((ListView) view.findViewById(R.id.history_list)).setAdapter(
                new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
        // The empty message shows only when the database returned no events at all.
        view.findViewById(R.id.history_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** When, what, on which file, and the message, such as "10:02  Uploaded: /sdcard/a.txt". */
    private String describe(SyncEvent event) {
        StringBuilder text = new StringBuilder()
                .append(DateUtils.formatDateTime(requireContext(), event.time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME))
                .append("  ").append(getString(labelOf(event.code)));
        // A local path wins over the remote one; account and pass events carry neither, and their
        // row then has no ": path" part, only the time and label.
        String path = event.localPath != null ? event.localPath : event.remotePath;
        if (path != null) {
            text.append(": ").append(path);
        }
        if (event.message != null) {
            text.append('\n').append(event.message);
        }
        return text.toString();
    }

    private static int labelOf(int code) {
        switch (code) {
            case 201: return R.string.history_event_201;
            case 202: return R.string.history_event_202;
            case 204: return R.string.history_event_204;
            case 301: return R.string.history_event_301;
            case 302: return R.string.history_event_302;
            case 303: return R.string.history_event_303;
            case 304: return R.string.history_event_304;
            case 101: return R.string.history_event_101;
            // Both upload codes share one label, so the page doesn't tell them apart.
            case 401: case 402: return R.string.history_event_401;
            case 403: return R.string.history_event_403;
            case 501: return R.string.history_event_501;
            case 502: return R.string.history_event_502;
            case 601: return R.string.history_event_601;
            case 602: return R.string.history_event_602;
            // Any code not listed that is 700 or above reads as skipped; all others left, 102 and
            // unknown codes alike, get the 102 label.
            default: return code >= 700 ? R.string.history_event_7xx : R.string.history_event_102;
        }
    }
}
