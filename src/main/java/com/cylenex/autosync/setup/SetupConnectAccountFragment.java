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
    private ConnectAccountViews views;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.connect_account, container, false);
        handler = new Handler(Looper.getMainLooper());
        views = new ConnectAccountViews(getViewLifecycleOwner(), root, handler,
                () -> views.showFailure(root.getContext().getString(R.string.error_connect_account_timeout)),
                () -> ((SetupActivity) requireActivity()).finishSetup());
        authenticator = new DriveAuthenticator(this, views);
        views.authenticator = authenticator;
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        authenticator.handleActivityResult(data, resultCode);
    }
}
