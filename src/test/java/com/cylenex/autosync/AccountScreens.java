package com.cylenex.autosync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.cylenex.drivesync.R;

import java.io.File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.core.AppSettings;
import stubs.drive.DriveStandIn;

/** Drives the account screens as a user would, against the Drive and sign-in stand-ins. */
public final class AccountScreens {
    /**
     * Not meant to be built; the helpers are all static.
     */
    private AccountScreens() {
    }

    /**
     * A fresh process for a test that waits for the background. Firebase sessions reports to its
     * own service, which Robolectric binds to nothing; while a test waits that report fails, and
     * Crashlytics would end the test run, so uncaught errors are only printed.
     */
    public static void freshProcess() {
        FreshProcess.reset();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
    }

    /** A fresh process whose phone holds the given Google accounts, and a Drive stand-in the app talks to. */
    public static DriveStandIn startDrive(File dir, boolean firstTime, String... emails) {
        // This must run first. The reset drops the settings singleton, so the values below go to a
        // new one and not to one a prior test left behind.
        freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        DriveStandIn drive = new DriveStandIn(dir.toPath()).start();
        AppSettings.getInstance().prefs.edit().putString("PREF_DRIVE_ROOT_URL", drive.rootUrl())
                .putBoolean("PREF_FIRST_TIME", firstTime).commit();
        for (String email : emails) {
            // "com.google" is the account type Google accounts carry on Android.
            shadowOf(AccountManager.get(app)).addAccount(new Account(email, "com.google"));
        }
        return drive;
    }

    /**
     * Clicks the screen's connect button, answers the Google account picker it starts, and runs
     * the main thread until the screen finished or shows an error.
     */
    public static void connect(Activity screen, int resultCode, String email) throws InterruptedException {
        screen.findViewById(R.id.connect).performClick();
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        // The picker is recognised by its action alone. The all-null arguments only supply the
        // chooser intent's action.
        assertEquals(AccountManager.newChooseAccountIntent(null, null, null, null, null, null, null).getAction(), picker.intent.getAction());
        // The reply carries the email as the picked account name. The result code is passed
        // through unchanged, so a caller can answer as a user who cancels.
        shadow.receiveResult(picker.intent, resultCode, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
        View error = screen.findViewById(R.id.connectError);
        for (int i = 0; i < 200 && !screen.isFinishing() && error.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
