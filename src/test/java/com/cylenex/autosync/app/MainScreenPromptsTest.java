/*
 * Checks the dialogs and permission requests the main screen raises. Each test builds MainActivity
 * directly and reads the dialog fields it exposes. setUp clears the app's singletons and grants
 * all-files access by default, so the storage explanation appears only in the test that revokes
 * it. Each test then changes one system condition through Robolectric shadows, presses dialog
 * buttons or passes permission results by hand, and calls pause().resume() to re-run the checks
 * the screen makes on resume, as a return from Settings would.
 */
package com.cylenex.autosync.app;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cylenex.autosync.FreshProcess;
import com.cylenex.autosync.LaunchScreen;
import com.cylenex.drivesync.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.core.AccountRegistry;
import app.core.AppAlertDialog;
import app.core.AppContext;
import app.core.AppUtils;
import app.core.DriveAccount;
import app.core.PermissionGrantedEvent;

/** The prompts the main screen shows for what sync needs (J36 to J39). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenPromptsTest {
    /**
     * These fields are set again in setUp for every test.
     */
    private Application app;
    private SharedPreferences prefs;
    private LocationManager location;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LaunchScreen.addSharedStorage();
        // The reset has to come before any activity is built, so each test starts from the state
        // of a new process.
        FreshProcess.reset();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        location = app.getSystemService(LocationManager.class);
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
    }

    private void allFilesAccess(int mode) {
        // Sets the MANAGE_EXTERNAL_STORAGE app op for this app's uid and package. The op's mode is
        // what decides whether all-files access is granted.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    private static String message(AppAlertDialog dialog) {
        // Reads the message view inside the app dialog's own content view, not the framework's
        // android.R.id.message.
        return ((TextView) dialog.contentView.findViewById(R.id.message)).getText().toString();
    }

    public static class GrantListener {
        boolean granted;

        @Subscribe
        public void onGranted(PermissionGrantedEvent event) {
            granted = true;
        }
    }

    @Test
    public void storageExplanationOpensAllFilesAccessAndGoesOnceGranted() {
        // The errored mode counts as not granted, so building the screen should show the
        // explanation straight away.
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = screen.get();
        AppAlertDialog dialog = activity.shownDialog;
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.message_permission_explanation), message(dialog));
        dialog.contentView.findViewById(R.id.okButton).performClick();
        assertFalse(dialog.isShowing());
        // The OK button closes the dialog and opens the system page for granting this package
        // all-files access.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:com.cylenex.drivesync", settings.getDataString());

        // back from Settings with access granted: no explanation, and the grant is announced
        GrantListener listener = new GrantListener();
        // The listener is registered after the click, so only a grant noticed on the later resume
        // sets the flag. FreshProcess.reset drops the default bus, so the listener does not
        // outlive this test.
        EventBus.getDefault().register(listener);
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        screen.pause().resume();
        assertNull(activity.shownDialog);
        assertTrue(listener.granted);
    }

    @Test
    public void notificationExplanationOnceThenTheRequest() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Notifications are disabled and five notifications are posted under these ids. Starting
        // the screen is expected to remove four of them and leave one.
        shadowOf(notifications).setNotificationsEnabled(false);
        for (int id : new int[]{202, 203, 213, 214, 215}) {
            notifications.notify(id, new Notification.Builder(app, "sync").build());
        }
        // no Wi-Fi list: nothing asks for location, even with the location service off
        shadowOf(location).setLocationEnabled(false);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = screen.get();
        assertEquals(1, shadowOf(notifications).size());
        assertNull(activity.locationServiceDialog);
        AppAlertDialog dialog = activity.notificationPermissionDialog;
        assertEquals(app.getString(R.string.message_notifications_explained), message(dialog));
        // OK on the explanation leads to a runtime request for POST_NOTIFICATIONS alone.
        dialog.contentView.findViewById(R.id.okButton).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{POST_NOTIFICATIONS}, request.requestedPermissions);

        // -1 is PERMISSION_DENIED. After one denial, the resume must not show the explanation
        // again.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        screen.pause().resume();
        assertNull(activity.notificationPermissionDialog);
    }

    @Test
    public void locationServicePromptAtMostOnceInSixHours() {
        // A non-empty Wi-Fi allowlist is what makes the screen care about location. With the
        // location service off, it should prompt for that service first.
        prefs.edit().putString("PREF_AUTOSYNC_WIFI_ALLOWLIST", "Home").commit();
        shadowOf(location).setLocationEnabled(false);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = screen.get();
        AppAlertDialog dialog = activity.locationServiceDialog;
        assertEquals(app.getString(R.string.message_access_to_location_service), message(dialog));
        // Cancel dismisses the prompt, and the resume straight after must not show it again.
        dialog.contentView.findViewById(R.id.cancelButton).performClick();
        assertFalse(dialog.isShowing());
        screen.pause().resume();
        assertNull(activity.locationServiceDialog);

        // six hours on it asks again; its button opens the location settings
        activity.nextLocationPromptAt -= 6 * 3600 * 1000L;
        screen.pause().resume();
        dialog = activity.locationServiceDialog;
        dialog.contentView.findViewById(R.id.okButton).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // back with the service on: the prompt goes and the permission is asked for
        shadowOf(location).setLocationEnabled(true);
        // Resuming with the service on must dismiss the same dialog object and go on to request
        // ACCESS_FINE_LOCATION.
        screen.pause().resume();
        assertFalse(dialog.isShowing());
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void locationInTheForegroundThenTheBackgroundAndAppSettingsWhenDeniedForGood() {
        // A denylist counts in the same way as an allowlist.
        prefs.edit().putString("PREF_AUTOSYNC_WIFI_DENYLIST", "Cafe").commit();
        shadowOf(location).setLocationEnabled(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION}, request.requestedPermissions);

        // The shadow grant comes first, so the app's own permission check agrees with the 0
        // (PERMISSION_GRANTED) result passed next. Background location is then asked for in a
        // request of its own.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{ACCESS_BACKGROUND_LOCATION}, request.requestedPermissions);

        // denied with "don't ask again": only the app's settings page can grant it now
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        // The app details page is read from the application's shadow, so it must be started
        // through the application context rather than the activity.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.cylenex.drivesync", settings.getDataString());
    }

    @Test
    public void anAccountsWifiListAsksForLocation() {
        // Only the account has a Wi-Fi list, and no global list exists. It is added to the
        // registry after the reset, before the screen reads it.
        DriveAccount account = new DriveAccount("ann-id", "ann@example.com");
        account.setWifiAllowlist(new String[]{"Home"});
        AccountRegistry.accountList.getAccounts().add(account);
        shadowOf(location).setLocationEnabled(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void killByBatterySavingShowsASnackbarWithMoreInfo() {
        // Auto sync has to be on for an early restart to count as a kill by battery saving.
        prefs.edit().putBoolean("PREF_AUTOSYNC_ENABLED", true).commit();
        // the process started a moment ago
        AppContext.app.startTime = System.currentTimeMillis();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the posted work so the snackbar is in the view tree before it is looked up.
        ShadowLooper.idleMainLooper();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app.getString(R.string.message_battery_saving_kills_autosync), text.getText().toString());
        // The snackbar action opens the URL held in the string resource.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(app.getString(R.string.battery_optimization_info_url),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // exempt from battery optimisation, a quick restart is no kill
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        AppContext.app.startTime = System.currentTimeMillis();
        MainActivity exempt = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // After the exemption, no snackbar view exists in this screen at all.
        assertNull(exempt.findViewById(com.google.android.material.R.id.snackbar_text));
    }

    @Test
    public void batteryOptimizationDialogAsksToBeIgnoredOrExplainsForTheMaker() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the default manufacturer, the dialog helper goes straight to the system request to
        // ignore battery optimisation for this package.
        AppUtils.showBatteryOptimizationDialog(activity);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:com.cylenex.drivesync", request.getDataString());

        // For this manufacturer, the helper shows an explaining dialog instead. The dialog's text
        // begins with a general sentence and includes the manufacturer-specific string resource.
        ShadowBuild.setManufacturer("Xiaomi");
        AppUtils.showBatteryOptimizationDialog(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(text, text.startsWith("Battery optimization can stop Drive Sync for Google Drive"));
        assertTrue(text, text.contains(app.getString(R.string.message_battery_optimization_xiaomi)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent appInfo = shadowOf(activity).getNextStartedActivity();
        // The positive button may start more than one activity, so the loop skips the others until
        // it reaches the app details page. If the queue runs out, getNextStartedActivity returns
        // null and the loop fails with a NullPointerException.
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(appInfo.getAction())) {
            appInfo = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("package:com.cylenex.drivesync", appInfo.getDataString());
    }
}
