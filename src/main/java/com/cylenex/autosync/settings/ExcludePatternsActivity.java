/*
 * Edits the global exclusions as one list. onCreate merges the excluded folders from the settings
 * with the patterns parsed from PREF_EXCLUDE_PATTERNS. Every add, and every tap that removes an
 * entry, goes through save. save splits the list again by a leading "/" and writes both
 * preferences back. The entries list is the adapter's backing list, so save's notifyDataSetChanged
 * shows each edit.
 */
package com.cylenex.autosync.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.autosync.sync.SyncFolderPairRegistry;
import com.cylenex.drivesync.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The global exclusions: folder paths (starting with "/") that no folder pair syncs, and file
 * name patterns that no sync takes. Tapping an entry removes it.
 */
public final class ExcludePatternsActivity extends BaseActivity {
    private final ArrayList<String> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exclude_patterns_activity);
        setupToolbar(findViewById(R.id.toolbar));
        setTitle(R.string.title_exclude_patterns);
        SharedPreferences prefs = getSettings().prefs;
        for (String folder : getSettings().getExcludedFolders()) {
            entries.add(folder);
        }
        // splitList splits on commas or semicolons, trims, strips surrounding quotes and drops
        // empty items, so `*.tmp, ".*"` becomes [*.tmp, .*].
        entries.addAll(Arrays.asList(SyncFolderPairRegistry.splitList(prefs.getString("PREF_EXCLUDE_PATTERNS", ""))));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, entries);
        ListView list = findViewById(R.id.patternList);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The adapter is backed by entries, so the tapped position is the index in entries.
            entries.remove(position);
            save();
        });
        EditText input = findViewById(R.id.patternInput);
        findViewById(R.id.addPattern).setOnClickListener(v -> {
            // Input is trimmed; a blank entry only sets an error on the field. A duplicate is
            // added again.
            String entry = input.getText().toString().trim();
            if (entry.isEmpty()) {
                input.setError(getString(R.string.message_empty_pattern));
                return;
            }
            entries.add(entry);
            input.setText("");
            save();
        });
    }

    private void save() {
        ArrayList<String> folders = new ArrayList<>();
        ArrayList<String> patterns = new ArrayList<>();
        // Sorting is by the leading "/" alone, so a typed pattern that starts with "/" is saved as
        // a folder. After a reopen, folders are listed before patterns.
        for (String entry : entries) {
            (entry.startsWith("/") ? folders : patterns).add(entry);
        }
        // Folders are joined by newlines and patterns by ", ", the separator splitList reads back.
        // For example, [/DCIM, *.tmp, /Temp] saves "/DCIM\n/Temp" and "*.tmp".
        getSettings().prefs.edit().putString("PREF_EXCLUDED_FOLDERS", TextUtils.join("\n", folders))
                .putString("PREF_EXCLUDE_PATTERNS", TextUtils.join(", ", patterns)).apply();
        adapter.notifyDataSetChanged();
    }
}
