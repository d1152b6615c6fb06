/*
 * Shows the sync status view and keeps it current. While the fragment is started, it listens on
 * the event bus for sync progress and start/stop events, delivered on the main thread. Each event,
 * like onStart itself, redraws the view through refresh. updateStatus lets MainActivity refresh
 * the power state and then redraw.
 */
package com.cylenex.autosync.status;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cylenex.autosync.app.MainActivity;
import com.cylenex.drivesync.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.core.PowerState;
import app.core.SyncProgressEvent;
import app.core.SyncStartStopEvent;

/** The status page: how the last sync went and what happens next. */
public final class StatusFragment extends Fragment {
    public ExtendedFloatingActionButton fabSync;
    public ExtendedFloatingActionButton fabCancelSync;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.status_fragment, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // Events sent while the fragment was stopped are missed, so the view is redrawn on every
        // start.
        refresh();
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, mirroring the registration after super.onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncProgress(SyncProgressEvent event) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncStartStop(SyncStartStopEvent event) {
        refresh();
    }

    /** Brings the status page up to date with the sync state and the battery. */
    public static void updateStatus(MainActivity activity) {
        // The power state is refreshed before the redraw.
        PowerState.refresh();
        activity.getStatusFragment().refresh();
    }

    private void refresh() {
        View view = getView();
        // getView is null before onCreateView and after the view is destroyed; then refresh does
        // nothing.
        if (view != null) {
            ((SyncStatusView) view.findViewById(R.id.syncStatusView)).refreshStatus();
        }
    }
}
