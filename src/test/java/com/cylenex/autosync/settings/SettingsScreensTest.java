/*
 * Robolectric tests that work the settings hub and the screens it opens, then check what the rest
 * of the app reads from the same SharedPreferences. setUp adds shared storage, resets process
 * state and takes the AppSettings prefs. Most tests click a hub entry, take the intent it started,
 * and build that activity themselves, usually a SettingsSectionActivity whose fragment sits in
 * settingsContainer. They then click its preferences and answer any picker with receiveResult. The
 * areas covered are sync options, the Wi-Fi allowlist, backup and restore through a content URI,
 * the PIN app lock, SD card tree access, excluded folders, and the help page.
 */
package com.cylenex.autosync.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.cylenex.autosync.FreshProcess;
import com.cylenex.autosync.LaunchScreen;
import com.cylenex.autosync.app.WifiSelectorActivity;
import com.cylenex.autosync.applock.AppLockActivity;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.drivesync.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import app.core.FileEntry;
import app.core.AutomationState;
import app.core.AppSettings;
import app.core.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    @Rule
    public TemporaryFolder tempDir = new TemporaryFolder();
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LaunchScreen.addSharedStorage();
        FreshProcess.reset();
        // Taken after the reset, so the tests read the same prefs that the screens write.
        prefs = AppSettings.getInstance().prefs;
    }

    @Test
    public void theHubsSettingsChangeWhatTheAppReads() {
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat sync = openSection(hub, fragment(hub), "sync");
        // One click turns charging-only on, so it must be off after the reset.
        sync.findPreference("PREF_AUTOSYNC_CHARGING_ONLY").performClick();
        ((ListPreference) sync.findPreference("PREF_AUTOSYNC_BATTERY_MIN")).setValue("20");
        // A FolderPair built with null reports the global values that were just set.
        FolderPair pair = new FolderPair(null);
        assertTrue(pair.isAutosyncChargingOnly());
        assertEquals(20, pair.getAutosyncMinBat());
        assertEquals(20L, prefs.getLong("PREF_AUTOSYNC_BATTERY_MIN", 0));
    }

    @Test
    public void theGlobalWifiAllowlistIsPickedInTheSelector() {
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat sync = openSection(hub, fragment(hub), "sync");
        sync.findPreference("PREF_AUTOSYNC_WIFI_ALLOWLIST").performClick();
        Activity section = sync.requireActivity();
        Intent picker = shadowOf(section).getNextStartedActivityForResult().intent;
        assertEquals(WifiSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // The selector's answer arrives under the "com.cylenex.selectedWifis" extra as a string
        // array of two names.
        shadowOf(section).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("com.cylenex.selectedWifis", new String[]{"Home", "Cafe Wifi"}));
        // Stored as one comma-separated string in which a name with a space is quoted: Home, "Cafe
        // Wifi". getWifiAllowlist parses it back into the two names.
        assertEquals("Home, \"Cafe Wifi\"", prefs.getString("PREF_AUTOSYNC_WIFI_ALLOWLIST", null));
        assertArrayEquals(new String[]{"Home", "Cafe Wifi"}, AppSettings.getInstance().getWifiAllowlist());
    }

    @Test
    public void aBackupRestoresOnAFreshInstall() {
        prefs.edit().putBoolean("PREF_AUTOSYNC_ENABLED", true).putString("PREF_ERROR_TRY_AGAIN", "never")
                .putLong("PREF_AUTOSYNC_BATTERY_MIN", 20L).commit();
        ByteArrayOutputStream document = new ByteArrayOutputStream();
        Uri uri = Uri.parse("content://documents/settings.backup");
        // Backup writes into the in-memory stream. Restore reads a new stream over the bytes
        // written so far, so it sees exactly what backup produced.
        shadowOf(app.getContentResolver()).registerOutputStream(uri, document);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream(document.toByteArray()));

        PreferenceFragmentCompat backup = openBackup();
        pick(backup, "PREF_BACKUP_SETTINGS", uri);
        // The backup text holds preference keys by name.
        assertTrue(document.toString().contains("PREF_AUTOSYNC_BATTERY_MIN"));

        // as on a new install
        prefs.edit().clear().commit();
        // The same backup section is reused after the clear, so restore runs against empty prefs.
        pick(backup, "PREF_RESTORE_SETTINGS", uri);
        assertEquals("never", prefs.getString("PREF_ERROR_TRY_AGAIN", null));
        assertEquals(20L, prefs.getLong("PREF_AUTOSYNC_BATTERY_MIN", 0));
        // autosync waits for the user after a restore
        assertFalse(prefs.getBoolean("PREF_AUTOSYNC_ENABLED", true));
        assertEquals(app.getString(R.string.message_settings_restore_success), dialogMessage());
    }

    @Test
    public void aFileThatIsNotABackupRestoresNothing() {
        prefs.edit().putBoolean("PREF_AUTOSYNC_ENABLED", true).commit();
        Uri uri = Uri.parse("content://documents/notes.txt");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream("shopping: milk, bread".getBytes(StandardCharsets.UTF_8)));
        pick(openBackup(), "PREF_RESTORE_SETTINGS", uri);
        assertEquals(app.getString(R.string.message_settings_restore_fail), dialogMessage());
        // The autosync flag stays true, so the failed restore did not apply the disabling that a
        // successful restore does.
        assertTrue(prefs.getBoolean("PREF_AUTOSYNC_ENABLED", false));
    }

    @Test
    public void theAppLockAsksForThePinOnResume() {
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat security = openSection(hub, fragment(hub), "security");
        // lockWithPin opens a dialog whose inputText takes the new PIN. The positive button saves
        // it, and the idle lets that finish before turnOffLock is checked.
        security.findPreference("lockWithPin").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inputText)).setText("1234");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(security.findPreference("turnOffLock").isVisible());

        // the app comes back after a minute away
        PreferenceUtils.lastUnlockTime -= 60000L;
        ActivityController<SettingsActivity> again = Robolectric.buildActivity(SettingsActivity.class).setup();
        Intent lock = shadowOf(again.get()).getNextStartedActivity();
        assertEquals(AppLockActivity.class.getName(), lock.getComponent().getClassName());

        AppLockActivity lockScreen = Robolectric.buildActivity(AppLockActivity.class, lock).setup().get();
        ((EditText) lockScreen.findViewById(R.id.passwordInput)).setText("1234");
        // Typing the right PIN alone finishes the lock screen with RESULT_OK, with no click on
        // unlock.
        assertTrue(lockScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lockScreen).getResultCode());
    }

    @Test
    public void aWrongPinKeepsTheAppLocked() {
        // The PIN lock is set up directly in prefs: enabled, in LOCK_PIN mode, with secret "1234".
        prefs.edit().putBoolean("PREF_SECURITY_ENABLED", true).putInt("PREF_APP_LOCK_MODE", AppLockActivity.LOCK_PIN)
                .putString("PREF_APP_LOCK_SECRET", "1234").commit();
        long unlockedBefore = PreferenceUtils.lastUnlockTime;
        AppLockActivity lockScreen = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        ((EditText) lockScreen.findViewById(R.id.passwordInput)).setText("0000");
        lockScreen.findViewById(R.id.unlock).performClick();
        assertEquals(View.VISIBLE, lockScreen.findViewById(R.id.wrongPassword).getVisibility());
        assertFalse(lockScreen.isFinishing());
        // A wrong PIN leaves lastUnlockTime where it was.
        assertEquals(unlockedBefore, PreferenceUtils.lastUnlockTime);
    }

    @Test
    public void turningTheLockOffLetsTheAppInAgain() {
        prefs.edit().putBoolean("PREF_SECURITY_ENABLED", true).putInt("PREF_APP_LOCK_MODE", AppLockActivity.LOCK_PIN)
                .putString("PREF_APP_LOCK_SECRET", "1234").commit();
        // A fresh unlock time, so opening the hub now does not start the lock screen first.
        PreferenceUtils.lastUnlockTime = System.currentTimeMillis();
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat security = openSection(hub, fragment(hub), "security");
        assertTrue(security.findPreference("turnOffLock").isVisible());
        security.findPreference("turnOffLock").performClick();
        // Turning the lock off clears PREF_SECURITY_ENABLED and hides its own entry.
        assertFalse(prefs.getBoolean("PREF_SECURITY_ENABLED", true));
        assertFalse(security.findPreference("turnOffLock").isVisible());

        // the app comes back after a minute away and is not locked
        PreferenceUtils.lastUnlockTime -= 60000L;
        ActivityController<SettingsActivity> again = Robolectric.buildActivity(SettingsActivity.class).setup();
        // With the lock off, the same minute away starts no activity at all.
        assertNull(shadowOf(again.get()).getNextStartedActivity());
    }

    @Test
    public void theGrantedSdCardIsKeptWhereSyncLooksForIt() {
        File card = sdCard();
        // The tree's document id is the card folder's name followed by a colon, matching the
        // volume that sdCard() marked removable.
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", card.getName() + ":");
        SdCardAccessActivity screen = openSdCardAccess();
        screen.findViewById(R.id.grantAccess).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));

        // Sync reads the card's path back through getSavedPath. The tree URI is stored and its
        // permission persisted.
        assertEquals(card.getPath(), PreferenceUtils.getSavedPath());
        assertEquals(tree.toString(), prefs.getString("PREF_SD_CARD_TREE_URI", null));
        assertEquals(tree, app.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aTreeOfAnotherVolumeIsNotTakenForTheSdCard() {
        sdCard();
        SdCardAccessActivity screen = openSdCardAccess();
        screen.findViewById(R.id.grantAccess).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(
                DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:")));

        assertNull(PreferenceUtils.getSavedPath());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noMatchMessage).getVisibility());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anExcludedFolderIsSkippedBySync() throws Exception {
        File photos = tempDir.newFolder("DCIM");
        File thumbnails = new File(photos, ".thumbnails");
        thumbnails.mkdir();
        File thumbnail = new File(thumbnails, "t1.jpg");
        File photo = new File(photos, "p1.jpg");
        thumbnail.createNewFile();
        photo.createNewFile();

        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat sync = openSection(hub, fragment(hub), "sync");
        sync.findPreference("excludePatterns").performClick();
        Intent started = shadowOf(sync.requireActivity()).getNextStartedActivity();
        ExcludePatternsActivity screen = Robolectric.buildActivity(ExcludePatternsActivity.class, started).setup().get();
        EditText input = screen.findViewById(R.id.patternInput);
        // A pattern of only spaces is refused with an error, and PREF_EXCLUDED_FOLDERS stays
        // empty.
        input.setText("   ");
        screen.findViewById(R.id.addPattern).performClick();
        assertEquals(app.getString(R.string.message_empty_pattern), input.getError().toString());
        assertEquals("", prefs.getString("PREF_EXCLUDED_FOLDERS", ""));
        // The full path of .thumbnails is added as the pattern.
        input.setText(thumbnails.getPath());
        screen.findViewById(R.id.addPattern).performClick();

        FolderPair pair = new FolderPair(null);
        // With the pair rooted at DCIM, the file inside the excluded folder is skipped and the
        // photo beside it is kept.
        pair.setLocalFolder(photos.getPath());
        assertFalse(pair.shouldSyncFile(new FileEntry(thumbnail)));
        assertTrue(pair.shouldSyncFile(new FileEntry(photo)));
    }

    @Test
    public void theHelpPageOpensTheUserGuideAndKeepsTheUnlockCode() {
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat support = openSection(hub, fragment(hub), "help");
        support.findPreference("userGuide").performClick();
        Intent view = shadowOf(support.requireActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The user guide opens as ACTION_VIEW on the user_guide_url string.
        assertEquals(app.getString(R.string.user_guide_url), view.getDataString());

        support.findPreference("PREF_UNLOCK_CODE").performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.inputText)).setText(" K-123 ");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("K-123", AppSettings.getInstance().prefs.getString("PREF_UNLOCK_CODE", null));
        // a code alone grants nothing: the licence check decides
        assertFalse(AutomationState.isUpgraded());
    }

    /** A removable card that holds the app's files, as the system lists it. */
    private File sdCard() {
        File appFiles = app.getExternalFilesDirs(null)[0];
        // Marks the app's first external files folder as removable, so its volume counts as the SD
        // card.
        ShadowEnvironment.setExternalStorageRemovable(appFiles, true);
        // the card's top, above its Android/data/<package> folder
        return appFiles.getParentFile().getParentFile().getParentFile();
    }

    /** The settings hub's SD card entry and the screen it starts. */
    private static SdCardAccessActivity openSdCardAccess() {
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        fragment(hub).findPreference("sdCard").performClick();
        // The hub starts SdCardAccessActivity itself, so no section screen sits in between.
        Intent started = shadowOf(hub).getNextStartedActivity();
        return Robolectric.buildActivity(SdCardAccessActivity.class, started).setup().get();
    }

    private static PreferenceFragmentCompat fragment(FragmentActivity activity) {
        // The hub and the section screens each put their PreferenceFragmentCompat in
        // settingsContainer.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settingsContainer);
    }

    /** Clicks the hub's entry and shows the section it starts. */
    private static PreferenceFragmentCompat openSection(Activity hub, PreferenceFragmentCompat core, String key) {
        core.findPreference(key).performClick();
        Intent started = shadowOf(hub).getNextStartedActivity();
        // Robolectric only records the started intent, so the section activity is built here from
        // that intent.
        return fragment(Robolectric.buildActivity(SettingsSectionActivity.class, started).setup().get());
    }

    public static PreferenceFragmentCompat openBackup() {
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return openSection(hub, fragment(hub), "backup");
    }

    /** Clicks the preference and answers its document picker with the uri. */
    public static void pick(PreferenceFragmentCompat fragment, String key, Uri uri) {
        fragment.findPreference(key).performClick();
        Activity activity = fragment.requireActivity();
        // Fails with a null pointer if the preference started no activity for a result.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        // Idles so work posted after the result, such as a result dialog, runs before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Reads the standard message view of the latest dialog, after asserting that a dialog was
        // shown.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
