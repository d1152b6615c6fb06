package com.cylenex.autosync.status;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cylenex.autosync.app.MainActivity;
import com.cylenex.drivesync.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

/** The status page: how the last sync went and what happens next. */
public final class StatusFragment extends Fragment {
    public ExtendedFloatingActionButton fabSync;
    public ExtendedFloatingActionButton fabCancelSync;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.status_fragment, container, false);
    }

    /** Brings the status page up to date with the sync state. */
    public static void updateStatus(MainActivity activity) {
    }
}
