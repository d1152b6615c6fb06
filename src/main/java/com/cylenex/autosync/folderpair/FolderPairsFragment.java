/*
 * Shows the stored folder pairs in a list and sends edits through FolderPairEditActivity, passing
 * the pair as JSON in the folderPair extra. The list is reloaded from SyncFolderPairRegistry on
 * each resume and after each editor result. The editor's result code decides whether the returned
 * pair is saved (101) or removed (resultRemoved). Whenever a pair comes back, the settings
 * listeners are told.
 */
package com.cylenex.autosync.folderpair;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncFolderPairRegistry;
import com.cylenex.drivesync.R;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.ArrayList;

import app.core.SettingsNotifier;

/** The folder pairs page: the stored pairs; a tap opens one in the editor, which hands it back. */
public final class FolderPairsFragment extends Fragment {
    public ExtendedFloatingActionButton fabAddFolderPair;
    /**
     * This is a copy of the registry's pairs that the adapter reads. It is refilled in place, so
     * the adapter keeps the same list object.
     */
    private final ArrayList<FolderPair> pairs = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * The launcher is made as a field because a fragment must register for results before it is
     * started.
     */
    private final ActivityResultLauncher<Intent> editor = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onEditorResult);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.folder_pairs_fragment, container, false);
        RecyclerView list = view.findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.folder_pair_item, parent, false)) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The title falls back to the local folder's last path segment when the name is
                // empty. For example, "/sdcard/DCIM/Camera" gives "Camera".
                FolderPair pair = pairs.get(position);
                ((TextView) holder.itemView.findViewById(R.id.title)).setText(
                        TextUtils.isEmpty(pair.getName()) ? new java.io.File(pair.getLocalFolder()).getName() : pair.getName());
                ((TextView) holder.itemView.findViewById(R.id.summary)).setText(pair.getLocalFolder() + "\n"
                        + pair.getRemoteDisplayPath() + "\n" + pair.getSyncMethodDisplayName());
                // The click captures this pair and sends its JSON; the editor hands a pair back in
                // the same extra.
                holder.itemView.setOnClickListener(v -> editor.launch(
                        new Intent(getContext(), FolderPairEditActivity.class).putExtra("folderPair", pair.toJson())));
            }

            @Override
            public int getItemCount() {
                return pairs.size();
            }
        };
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here picks up pairs changed while the page was hidden.
        refresh();
    }

    private void refresh() {
        pairs.clear();
        pairs.addAll(SyncFolderPairRegistry.getFolderPairs());
        // The adapter is null until onCreateView has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Opens the editor for a new folder pair. */
    public void addFolderPair() {
        editor.launch(new Intent(getContext(), FolderPairEditActivity.class));
    }

    private void onEditorResult(ActivityResult result) {
        // A result with no data, or JSON the registry doesn't resolve to a pair, leaves the
        // registry untouched.
        FolderPair pair = result.getData() == null ? null
                : SyncFolderPairRegistry.findFolderPair(result.getData().getStringExtra("folderPair"));
        if (pair != null && result.getResultCode() == 101) {
            SyncFolderPairRegistry.saveFolderPair(pair);
        } else if (pair != null && result.getResultCode() == FolderPairEditActivity.resultRemoved) {
            SyncFolderPairRegistry.removeFolderPair(pair);
            // The removed pair's sync database is reset as well.
            pair.openSyncDatabase().reset();
        }
        if (pair != null) {
            // which pairs sync, and how, decides the schedule and the folder monitor
            SettingsNotifier.settingsChanged();
        }
        // The list is reloaded for every outcome, including a cancelled editor.
        refresh();
    }
}
