package com.cylenex.autosync.app;

import android.os.Bundle;

import com.cylenex.drivesync.R;

/** The premium upgrade screen: the upgrade offer on its own, from the menu or a notification. */
public class UpgradeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_activity);
        setupToolbar(findViewById(R.id.toolbar));
        // Only on first creation; after recreation the fragment manager restores the fragment, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            UpgradeFragment fragment = new UpgradeFragment();
            Bundle arguments = new Bundle();
            // This fragment stands alone here, not as a page of the main screen.
            arguments.putBoolean("showMenu", false);
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.upgradeContainer, fragment).commit();
        }
    }
}
