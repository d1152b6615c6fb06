/*
 * Setup-page counterpart of ConnectAccountActivity. It inflates connect_account, wires
 * ConnectAccountViews to a DriveAuthenticator built from this fragment, and forwards picker
 * results to that authenticator. The views follow the view lifecycle, so they listen to the bus
 * only while the view is started. On success, the callback empties the main-thread handler and
 * asks the host to finish setup.
 */
package com.cylenex.autosync.setup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cylenex.autosync.settings.ConnectAccountViews;
import com.cylenex.drivesync.R;

import app.core.DriveAuthenticator;

/** The setup page that connects the first Google Drive account. */
public final class SetupConnectAccountFragment extends Fragment {
    public Handler handler;
    public DriveAuthenticator authenticator;
    public ConnectAccountViews views;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.connect_account, container, false);
        // A new handler is made each time the view is created; the success callback clears it.
        handler = new Handler(Looper.getMainLooper());
        // Once the account was saved, the two-minute timeout of ConnectAccountTask is no longer due.
        views = new ConnectAccountViews(getViewLifecycleOwner(), root, () -> {
            // The cast that follows requires the host to be a SetupActivity.
            handler.removeCallbacksAndMessages(null);
            ((SetupActivity) requireActivity()).finishSetup();
        });
        // The authenticator is set after the views because they read it only on a click.
        authenticator = new DriveAuthenticator(this);
        views.authenticator = authenticator;
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the authenticator whatever its request code.
        authenticator.handleActivityResult(data, resultCode);
    }
}
