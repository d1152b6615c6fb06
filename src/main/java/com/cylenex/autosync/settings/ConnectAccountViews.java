package com.cylenex.autosync.settings;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.cylenex.drivesync.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.core.AccountErrorEvent;
import app.core.AccountsChangedEvent;
import app.core.DriveAuthenticator;

/**
 * The connect-account layout of a screen, and how that screen hears of the connection: once the
 * connected account was saved and announced the screen moves on; a failure shows why and offers the
 * button again. It listens to the bus while its screen is started.
 */
public final class ConnectAccountViews implements DefaultLifecycleObserver {
    public DriveAuthenticator authenticator;
    private final Runnable onConnected;
    private final View connect;
    private final View progress;
    private final TextView error;

    /**
     * The owner decides when the bus listens; adding the observer to an owner that is already
     * started delivers onStart at once.
     */
    public ConnectAccountViews(LifecycleOwner screen, View root, Runnable onConnected) {
        this.onConnected = onConnected;
        connect = root.findViewById(R.id.connect);
        progress = root.findViewById(R.id.progress);
        error = root.findViewById(R.id.connectError);
        // authenticator is read at click time, so it must be set before the first click, or the
        // click throws.
        connect.setOnClickListener(v -> {
            connect.setEnabled(false);
            progress.setVisibility(View.VISIBLE);
            // The error is hidden at each try, so showFailure shows the first message of the new
            // try rather than one from an earlier try.
            error.setVisibility(View.GONE);
            authenticator.chooseAccount();
        });
        screen.getLifecycle().addObserver(this);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        // Listens only between onStart and onStop; events posted while the screen is stopped never
        // reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountsChanged(AccountsChangedEvent event) {
        // Any change of accounts counts as the connection; the event's content is not read.
        onConnected.run();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountError(AccountErrorEvent event) {
        showFailure(event.message);
    }

    /** The first message of a failed try stays: the account error says more than the generic one. */
    public void showFailure(String message) {
        if (error.getVisibility() != View.VISIBLE) {
            error.setText(message);
            error.setVisibility(View.VISIBLE);
        }
        progress.setVisibility(View.GONE);
        connect.setEnabled(true);
    }
}
