package com.cylenex.autosync.folderpair;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cylenex.drivesync.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

/** The folder pairs page. */
public final class FolderPairsFragment extends Fragment {
    public ExtendedFloatingActionButton fabAddFolderPair;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.folder_pairs_fragment, container, false);
    }

    /** Opens the editor for a new folder pair. */
    public void addFolderPair() {
    }
}
