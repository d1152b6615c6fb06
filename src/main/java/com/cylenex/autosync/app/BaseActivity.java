package com.cylenex.autosync.app;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cylenex.autosync.applock.AppLockActivity;
import com.cylenex.autosync.di.AppInjection;

import app.core.AppState;
import app.core.AutomationState;
import app.core.LanguageUtils;
import app.core.AppSettingsHelper;
import app.core.AppSettings;

/**
 * Base of the app's screens: checks that the app initialized, injects the activity's members and
 * applies the chosen language.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // The locale has to be applied here, before the activity's resources exist, or the screen
        // shows the system language.
        super.attachBaseContext(LanguageUtils.setAppLocale(base, LanguageUtils.getPreferredLanguage(base)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both run before super.onCreate, so fragments restored there already find the injected
        // members.
        AppHelper.ensureAppInitialized(this);
        AppInjection.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After super.onResume, so the lock opens over the screen that resumed.
        AppLockActivity.lockIfNeeded(this);
    }

    @Override
    protected void onPause() {
        // Before super.onPause, so the time of use is recorded while this screen still counts as
        // shown.
        AppLockActivity.onPaused(this);
        super.onPause();
    }

    public AppSettings getSettings() {
        return AppSettingsHelper.getInstance();
    }

    public AutomationState getAppInfo() {
        return AppState.current();
    }

    // The folder screens read the app state under these names, before they check for an upgrade.

    public void refreshProState() {
        getAppInfo();
    }

    public void updateAppState() {
        getAppInfo();
    }

    /** Makes the toolbar the action bar, with an up button. */
    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void handleBackPressed() {
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up button works as back, which closes the screen.
        handleBackPressed();
        return true;
    }
}
