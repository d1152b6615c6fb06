package com.cylenex.autosync.app;

import android.content.Intent;

import com.cylenex.autosync.settings.ConnectAccountActivity;

/** Signs in to a Google Drive account when none is connected, then opens the main screen. */
public final class DriveLoginActivity extends ConnectAccountActivity {

    @Override
    protected void onConnected() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing keeps the login off the back stack, so back from the main screen does not
        // return to it.
        finish();
    }
}
