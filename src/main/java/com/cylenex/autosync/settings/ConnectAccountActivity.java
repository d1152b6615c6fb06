/*
 * Hosts the connect-account layout: onCreate hands ConnectAccountViews a DriveAuthenticator, whose
 * account picker result comes back through onActivityResult and goes to a TaskDispatcher as an
 * ActivityOutcome. When the views hear that the accounts changed, they call onConnected, which
 * returns RESULT_OK and closes the screen.
 */
package com.cylenex.autosync.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.autosync.app.DriveLoginActivity;
import com.cylenex.drivesync.R;

import app.core.ActivityOutcome;
import app.core.DriveAuthenticator;
import app.core.TaskDispatcher;

/** Connects a further Google Drive account; it finishes with RESULT_OK once the account is saved. */
public class ConnectAccountActivity extends BaseActivity {
    public DriveAuthenticator authenticator;
    public Handler handler;
    public ConnectAccountViews views;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connect_account_activity);
        setupToolbar(findViewById(R.id.toolbar));
        handler = new Handler(Looper.getMainLooper());
        views = new ConnectAccountViews(this, findViewById(android.R.id.content), this::onConnected);
        authenticator = new DriveAuthenticator(this, 1);
        // The views read the authenticator only when the connect button is clicked, so setting it
        // after they are built is early enough.
        views.authenticator = authenticator;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The dispatcher gets a different mode when this activity is a DriveLoginActivity
        // subclass; the result code and data go on unchanged.
        new TaskDispatcher(this, this instanceof DriveLoginActivity ? 11 : 3).onResult(new ActivityOutcome(resultCode, data));
    }

    /**
     * Called on the main thread from the views' AccountsChangedEvent handler; subclasses can
     * override it.
     */
    protected void onConnected() {
        setResult(RESULT_OK);
        finish();
    }
}
