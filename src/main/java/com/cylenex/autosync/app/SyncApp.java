package com.cylenex.autosync.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.cylenex.autosync.di.AppInjection;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.atomic.AtomicBoolean;

import app.core.AppContext;
import app.core.AppUtils;
import app.core.BillingManager;
import app.core.Logger;
import app.core.PurchaseStore;
import app.core.UserNotifier;

/**
 * The application: sets up the injector, Firebase, crash reporting and the theme before any
 * activity or service runs.
 */
public class SyncApp extends Application {
    /** This install's version code, and the one that ran before it (equal on a plain restart). */
    public static long currentVersion;
    public static long previousVersion;
    /** Set once crash reporting is initialized. */
    public static final AtomicBoolean initialized = new AtomicBoolean(false);

    public long startTime;
    public FirebaseAnalytics firebaseAnalytics;

    public static final class Companion {
        private Companion() {
        }

        /** Reported when a component starts in a process whose application never initialized. */
        public static final class UninitializedAppException extends RuntimeException {
            public UninitializedAppException(String message) {
                super(message);
            }
        }
    }

    /** When the sync service was last asked for a pass, in this process. */
    public static volatile long lastSyncRequestAt;

    public static void onSyncRequested() {
        // Wall-clock time, so a change of the device clock moves it.
        lastSyncRequestAt = System.currentTimeMillis();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // In the process that isPhoenixProcess reports, none of the setup below runs.
        if (AppUtils.isPhoenixProcess(this)) {
            return;
        }
        startTime = System.currentTimeMillis();
        AppContext.init(this);
        // the premium flags come from the verified purchases, whatever the settings hold
        BillingManager.refreshEntitlements(PurchaseStore.loadAll());
        AppInjection.setup(this);
        FirebaseApp.initializeApp(this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // After startTime is set, since recordVersions stores it as the update time.
        recordVersions();
        AppHelper.initCrashReporting();
        AppHelper.applyUiTheme();
        UserNotifier.createChannels(this);
    }

    private void recordVersions() {
        try {
            // On failure currentVersion keeps its earlier value, 0 at first, and is still compared
            // below.
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("Can't read the app's version", e);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // With no stored code, e.g. on the first run, previousVersion equals currentVersion.
        previousVersion = prefs.getLong("PREF_VERSION_CODE", currentVersion);
        // After an update, e.g. from 41 to 42, code 42 and startTime as the update time are
        // stored.
        if (previousVersion != currentVersion) {
            prefs.edit().putLong("PREF_VERSION_CODE", currentVersion)
                    .putLong("PREF_LAST_UPDATED_AT", startTime).apply();
        } else if (!prefs.contains("PREF_VERSION_CODE")) {
            // First run: the code is stored, but no update time.
            prefs.edit().putLong("PREF_VERSION_CODE", currentVersion).apply();
        }
    }
}
