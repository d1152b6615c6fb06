package com.cylenex.autosync.settings;

import android.os.Handler;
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
import app.core.Closeables;
import app.core.DriveAuthenticator;

/**
 * The connect-account layout of a screen, and how that screen hears of the connection: a connected
 * account is saved and announced, and the screen moves on once it hears of it; a failure shows why
 * and offers the button again. It listens to the bus while its screen is started.
 */
public final class ConnectAccountViews extends Closeables implements DefaultLifecycleObserver {
    public DriveAuthenticator authenticator;
    private final Handler handler;
    private final Runnable timeout;
    private final Runnable onConnected;
    private final View connect;
    private final View progress;
    private final TextView error;

    /** A non-null timeout runs after two minutes unless the saved account was heard of by then. */
    public ConnectAccountViews(LifecycleOwner screen, View root, Handler handler, Runnable timeout, Runnable onConnected) {
        this.handler = handler;
        this.timeout = timeout;
        this.onConnected = onConnected;
        connect = root.findViewById(R.id.connect);
        progress = root.findViewById(R.id.progress);
        error = root.findViewById(R.id.connectError);
        connect.setOnClickListener(v -> {
            connect.setEnabled(false);
            progress.setVisibility(View.VISIBLE);
            error.setVisibility(View.GONE);
            authenticator.chooseAccount();
        });
        screen.getLifecycle().addObserver(this);
    }

    @Override
    public void runInBackground() {
        if (timeout != null) {
            handler.postDelayed(timeout, 120000L);
        }
        authenticator.getAccount().save();
        EventBus.getDefault().post(new AccountsChangedEvent());
    }

    @Override
    public void runOnHandler() {
        handler.post(() -> showFailure(error.getContext().getString(R.string.error_connect_account)));
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountsChanged(AccountsChangedEvent event) {
        if (timeout != null) {
            handler.removeCallbacks(timeout);
        }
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
