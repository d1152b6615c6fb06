/*
 * Runs first-run setup: onCreate shows SetupConnectAccountFragment full-screen, which calls
 * finishSetup once the account is saved. finishSetup clears PREF_FIRST_TIME, opens MainActivity
 * and closes setup.
 */
package com.cylenex.autosync.setup;

import android.content.Intent;
import android.os.Bundle;

import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.autosync.app.MainActivity;

/** First-run setup: connects the first cloud account, then opens the main screen. */
public final class SetupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the restored fragment is kept, not replaced.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SetupConnectAccountFragment()).commit();
        }
    }

    /**
     * The flag is written before MainActivity starts.
     */
    public void finishSetup() {
        getSettings().prefs.edit().putBoolean("PREF_FIRST_TIME", false).apply();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
