/*
 * Static helpers for process-wide setup: they map the stored theme preference to an AppCompat
 * night mode, compare version numbers held on SyncApp, restart or kill the process, and set up
 * crash reporting once. prepare, initializeApp and ensureAppInitialized share one check that kills
 * the process through reportCrashAndExit when AppContext is unset or the host Application is not a
 * SyncApp. The SyncApp.initialized flag is shared state: initCrashReporting flips it on its first
 * run, and reportCrashAndExit reads it before recording to Crashlytics.
 */
package com.cylenex.autosync.app;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.Firebase;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.crashlytics.FirebaseCrashlyticsKt;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.cylenex.autosync.sync.SyncSettings;

import app.core.AppContext;
import app.core.AppLog;
import app.core.AppState;
import app.core.AutomationState;
import app.core.Logger;
import app.core.AppSettingsHelper;
import app.core.UncaughtExceptionWrapper;
import app.core.UpdateInfo;

public abstract class AppHelper {
    /**
     * Apply daynight mode based on AppPreferences
     */
    public static void applyUiTheme() {
        SyncSettings.Theme uiTheme;
        // getString can return null, which the branch below maps to the system theme, as it does
        // any unknown key such as "default".
        String uiThemeKey = AppSettingsHelper.getInstance().prefs.getString("PREF_UI_THEME", "default");
        if (uiThemeKey == null) {
            uiTheme = SyncSettings.Theme.SYSTEM_DEFAULT_THEME;
        } else {
            uiTheme = switch (uiThemeKey) {
                case "light" -> SyncSettings.Theme.LIGHT_THEME;
                case "dark" -> SyncSettings.Theme.DARK_THEME;
                case "black" -> SyncSettings.Theme.BLACK_THEME;
                default -> SyncSettings.Theme.SYSTEM_DEFAULT_THEME;
            };
        }

        // night modes: 1 = off, 2 = on, -1 = follow system, 3 = auto battery
        switch (uiTheme) {
            default:
                AppCompatDelegate.setDefaultNightMode(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ? -1
                        : 3);
                break;
            case LIGHT_THEME:
                AppCompatDelegate.setDefaultNightMode(1);
                break;
            case DARK_THEME:
            case BLACK_THEME:
                AppCompatDelegate.setDefaultNightMode(2);
                break;
        }
    }

    /**
     * @return true if the current version is greater than (i.e. >) the previous version
     */
    public static boolean isVersionUpgraded() {
        // Equal values give false, so only a strictly higher current version counts.
        return SyncApp.currentVersion > SyncApp.previousVersion;
    }

    public static void relaunchApp() {
        // A null context is turned into an IllegalStateException so that it falls into the same
        // handler as any such exception from triggerRebirth; that handler logs it and kills this
        // process instead of restarting it.
        try {
            Context context = AppContext.context;
            if (context == null) {
                throw new IllegalStateException("AppContext.get() should never return null");
            }
            ProcessPhoenix.triggerRebirth(context);
        } catch (IllegalStateException e) {
            Logger.error("Can't relaunch app, unexpected exception", e);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public static void reportCrashAndExit(Context ctx, String message) {
        try {
            // Sets up the context, Firebase and crash reporting itself because it may run before
            // the app was initialized. Any exception on the way is logged, and the process is
            // still killed below.
            AppContext.init(ctx);
            FirebaseApp.initializeApp(ctx);
            initCrashReporting();
            Logger.error("{}", message);
            // initCrashReporting sets this flag on its first run, so when the calls above succeed
            // the message is also recorded to Crashlytics as an UninitializedAppException.
            if (SyncApp.initialized.get()) {
                FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE)
                        .recordException(new SyncApp.Companion.UninitializedAppException(message));
            }
        } catch (Exception e) {
            Logger.error("Unexpected exception when trying to report crash", e);
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * <p>
     * To be called before a start of background service or a UI activity.
     * </p><p>
     * If application was initialized, the method returns immediately.
     * If it is not initialized, the method calls {@link #reportCrashAndExit(Context, String)}
     * </p>
     *
     * @param ctx The context (Service or an Activity) calling this method.
     */
    public static void prepare(Context ctx) {
        // Same check as initializeApp; both only delegate to ensureAppInitialized.
        ensureAppInitialized(ctx);
    }

    public static void initializeApp(Context ctx) {
        ensureAppInitialized(ctx);
    }

    public static void ensureAppInitialized(Context ctx) {
        // reportCrashAndExit ends by killing the process, so the checks below are reached only
        // when AppContext holds both values.
        if (AppContext.context == null || AppContext.app == null) {
            reportCrashAndExit(ctx, "SyncApp wasn't initialized. Die!");
        }
        Application app = null;
        // Only an Activity or a Service exposes its Application here. For any other Context, app
        // stays null and the SyncApp check is skipped.
        if (ctx instanceof Activity) {
            app = ((Activity) ctx).getApplication();
        } else if (ctx instanceof Service) {
            app = ((Service) ctx).getApplication();
        }
        if (app != null && !(app instanceof SyncApp)) {
            reportCrashAndExit(ctx, app.getClass().getName() + " is not SyncApp instance. Die!");
        }
    }

    public static void initCrashReporting() {
        // getAndSet lets only the first caller run the body; later calls return at once. The
        // existing default handler is wrapped only when one exists.
        if (!SyncApp.initialized.getAndSet(true)) {
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            if (uncaughtExceptionHandler != null) {
                Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionWrapper(uncaughtExceptionHandler));
            }

            // Log current state
            AutomationState state = AppState.current();
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.setCustomKey("packageName", state.packageName);
            // Integer division by 1048576 (2^20): a totalMemory of 4294967296 is reported as 4096.
            crashlytics.setCustomKey("totalMem", state.totalMemory / 1048576);
            crashlytics.setCustomKey("memoryClass", state.memoryClass);
            crashlytics.setCustomKey("largeMemoryClass", state.largeMemoryClass);
            if (state.installer != null) {
                crashlytics.setCustomKey("installer", state.installer);
            }
            crashlytics.setCustomKey("installId", UpdateInfo.instance.getInstallId());
            if (state.sigDigest != null) {
                crashlytics.setCustomKey("sigDigest", state.sigDigest);
            }
            crashlytics.setCustomKey("upgrade", state.isUpgrade());
            crashlytics.setCustomKey("manufacturer", state.manufacturer);
            crashlytics.setCustomKey("modelCode", state.modelCode);
            crashlytics.setCustomKey("modelName", state.modelName);
            crashlytics.setCustomKey("buildNumber", state.buildNumber);
            if (state.kernelVersion != null) {
                crashlytics.setCustomKey("kernelVersion", state.kernelVersion);
            }
            Context context = AppContext.context;
            if (context == null) {
                AppLog.error("AppContext.get() should never return null");
            } else {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // The key is true when the package is not exempt from battery optimizations.
                crashlytics.setCustomKey("batteryOptimized", !pm.isIgnoringBatteryOptimizations(context.getPackageName()));
            }
        }
    }

}
