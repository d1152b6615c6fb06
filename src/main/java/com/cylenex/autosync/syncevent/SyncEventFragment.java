package com.cylenex.autosync.syncevent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cylenex.drivesync.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

/** The sync history page. */
public final class SyncEventFragment extends Fragment {
    public ExtendedFloatingActionButton fabSync;
    public ExtendedFloatingActionButton fabCancelSync;
    /** True while this page is the one shown. */
    public boolean visible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sync_event_fragment, container, false);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Reloads the shown events. */
    public void refresh() {
    }
}
