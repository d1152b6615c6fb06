/*
 * Robolectric tests of the folder-pair editor, driven as the user drives it and checked through
 * SyncFolderPairRegistry and the editor's result intents. The helpers carry the shared steps. pick
 * feeds a folder through the editor's own FolderPairResultHandler, as a chooser's result would.
 * finish clicks a menu item and returns the result intent, and saved looks up the pair that intent
 * names. folderPairsPage, tapRow and add act on the main screen's folder-pairs page. The tests
 * cover adding, listing, editing and removing pairs, validation and duplicate checks, and the
 * unsaved-changes dialog. They also cover sync-method index mapping with JSON round trips, and
 * per-pair options that must survive the Wi-Fi selector and each other.
 */
package com.cylenex.autosync.folderpair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cylenex.autosync.FreshProcess;
import com.cylenex.autosync.LaunchScreen;
import com.cylenex.autosync.app.MainActivity;
import com.cylenex.autosync.app.WifiSelectorActivity;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncFolderPairRegistry;
import com.cylenex.autosync.sync.SyncMethod;
import com.cylenex.drivesync.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.core.AccountRegistry;
import app.core.Analytics;
import app.core.DriveAccount;
import app.core.FolderPairEditBinding;
import app.core.FolderPairResultHandler;
import app.core.AppSettings;
import app.core.SyncMethodCompanion;

@RunWith(RobolectricTestRunner.class)
public class FolderPairEditActivityTest {
    @Rule
    public TemporaryFolder tempDir = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LaunchScreen.addSharedStorage();
        FreshProcess.reset();
        // Committed before any activity of the test is built, so each reads false.
        AppSettings.getInstance().prefs.edit().putBoolean("PREF_FIRST_TIME", false).commit();
        // accountList is shared across tests through the class; tearDown clears it.
        AccountRegistry.accountList.getAccounts().add(new DriveAccount("ann-id", "ann@example.com"));
    }

    /** Picks a folder as the chooser's result would, through the editor's own result handler. */
    static void pick(FolderPairEditActivity editor, int mode, String dir) {
        // The same two extras the choosers return: selectedDir and currentAccountId.
        Intent data = new Intent().putExtra("selectedDir", dir).putExtra("currentAccountId", "ann-id");
        // mode selects which field the result fills: callers pass 1 with a local path and 2 with a
        // Drive path.
        new FolderPairResultHandler(editor, mode).onActivityResult(new ActivityResult(Activity.RESULT_OK, data));
    }

    static FolderPairEditActivity open(Intent intent) {
        return Robolectric.buildActivity(FolderPairEditActivity.class, intent).setup().get();
    }

    private static Intent finish(FolderPairEditActivity editor, int menuId) {
        shadowOf(editor).clickMenuItem(menuId);
        // Idling runs any work the menu action posted before the result intent is read; the intent
        // is null if none was set.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(editor).getResultIntent();
    }

    /** The pair the editor saves, as its caller reads it. */
    private static FolderPair saved(FolderPairEditActivity editor) {
        // The save result's folderPair extra holds the pair as JSON, which findFolderPair turns
        // back into a FolderPair.
        return SyncFolderPairRegistry.findFolderPair(finish(editor, R.id.folderPairSave).getStringExtra("folderPair"));
    }

    /** An upgraded user's new pair, its folders picked and "use global options" unticked. */
    private FolderPairEditActivity ownOptions() throws Exception {
        // Premium is switched on before the editor opens, so the per-pair options can be edited.
        AppSettings.getInstance().prefs.edit().putBoolean("pro", true).commit();
        FolderPairEditActivity editor = open(new Intent(app, FolderPairEditActivity.class));
        pick(editor, 1, tempDir.newFolder("Photos").getPath());
        pick(editor, 2, "/Photos");
        editor.binding.useGlobalCheckbox.performClick();
        return editor;
    }

    /** The main screen, on its folder-pairs page. */
    private static MainActivity folderPairsPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Page index 2 is the folder-pairs page; false skips the scroll animation, and idling lets
        // the page's fragment come up.
        main.fragmentPager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static View tapRow(RecyclerView list) {
        // A RecyclerView makes no child views until it is measured and laid out; 1000 by 2000
        // pixels leaves room for the rows, and child 0 is the first pair.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.getChildAt(0);
        row.performClick();
        return row;
    }

    @After
    public void tearDown() {
        AccountRegistry.accountList.getAccounts().clear();
    }

    @Test
    public void pairsAreAddedListedEditedAndRemovedFromTheFolderPairsPage() throws Exception {
        MainActivity main = folderPairsPage();
        FolderPairsFragment page = main.getFolderPairsFragment();

        // add: the FAB opens an empty editor; the user picks folders, names the pair and saves
        View fab = main.findViewById(R.id.fabAddFolderPair);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FolderPairEditActivity.class.getName(), started.getComponent().getClassName());
        FolderPairEditActivity editor = open(started);
        String photos = tempDir.newFolder("Photos").getPath();
        pick(editor, 1, photos);
        pick(editor, 2, "/Backup/Photos");
        editor.binding.nameInput.setText("Photos");
        // Spinner position 1 is saved as UPLOAD_ONLY, as asserted below.
        editor.binding.syncMethodSpinner.setSelection(1);
        Intent saved = finish(editor, R.id.folderPairSave);
        // 101 is the result code of a save; passing it back to main makes the page refresh its
        // list.
        assertEquals(101, shadowOf(editor).getResultCode());
        shadowOf(main).receiveResult(started, 101, saved);
        shadowOf(Looper.getMainLooper()).idle();

        List<FolderPair> pairs = SyncFolderPairRegistry.getFolderPairs();
        assertEquals(1, pairs.size());
        // the free version keeps one folder pair: no more adding
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(View.VISIBLE, fab.getVisibility());
        assertEquals(photos, pairs.get(0).getLocalFolder());
        assertEquals("/Backup/Photos", pairs.get(0).getRemoteFolder());
        assertEquals("ann-id", pairs.get(0).getRemoteAccountId());
        assertEquals(SyncMethod.UPLOAD_ONLY, pairs.get(0).getSyncMethod());

        // the list shows it; a tap opens it in the editor, where the method is changed
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        assertEquals("Photos", ((TextView) tapRow(list).findViewById(R.id.title)).getText().toString());
        started = shadowOf(main).getNextStartedActivity();
        editor = open(started);
        // The reopened editor shows the stored method at position 1; position 0 then saves
        // TWO_WAY.
        assertEquals(1, editor.binding.syncMethodSpinner.getSelectedItemPosition());
        editor.binding.syncMethodSpinner.setSelection(0);
        shadowOf(main).receiveResult(started, 101, finish(editor, R.id.folderPairSave));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SyncMethod.TWO_WAY, SyncFolderPairRegistry.getFolderPairs().get(0).getSyncMethod());

        // remove, after confirming, from the editor's menu; the pair's sync state goes with it
        File state = new File(Analytics.getDataDir(), "syncitems-" + pairs.get(0).getId() + ".db");
        pairs.get(0).openSyncDatabase().close();
        assertTrue(state.exists());
        tapRow(list);
        started = shadowOf(main).getNextStartedActivity();
        editor = open(started);
        shadowOf(editor).clickMenuItem(R.id.folderPairRemove);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms; the editor then finishes with resultRemoved, and main must
        // receive that result before the pair leaves the registry.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FolderPairEditActivity.resultRemoved, shadowOf(editor).getResultCode());
        shadowOf(main).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SyncFolderPairRegistry.getFolderPairs().isEmpty());
        assertFalse(state.exists());
    }

    /** Adds a pair through the page's add button and the editor, as the user does. */
    private void add(MainActivity main, String name, int method) throws Exception {
        main.findViewById(R.id.fabAddFolderPair).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        FolderPairEditActivity editor = open(started);
        pick(editor, 1, tempDir.newFolder(name).getPath());
        pick(editor, 2, "/" + name);
        editor.binding.nameInput.setText(name);
        editor.binding.syncMethodSpinner.setSelection(method);
        shadowOf(main).receiveResult(started, 101, finish(editor, R.id.folderPairSave));
        // Lets the page refresh after the save before the next step reads the add button or the
        // list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String title(RecyclerView list, int position) {
        list.measure(0, 0);
        // Measures and lays the list out again so the rows reflect the latest change.
        list.layout(0, 0, 1000, 2000);
        return ((TextView) list.getChildAt(position).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void anUpgradedUserAddsTwoPairsWithDifferentMethodsAndRemovesOne() throws Exception {
        AppSettings.getInstance().prefs.edit().putBoolean("pro", true).commit();
        MainActivity main = folderPairsPage();
        // Position 1 saves UPLOAD_ONLY and position 4 DOWNLOAD_ONLY, as asserted below.
        add(main, "Photos", 1);
        // With premium on, the add button stays visible after the first pair, unlike the free case
        // above.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fabAddFolderPair).getVisibility());
        add(main, "Music", 4);

        RecyclerView list = main.getFolderPairsFragment().getView().findViewById(R.id.recyclerView);
        assertEquals("Photos", title(list, 0));
        assertEquals("Music", title(list, 1));
        assertEquals(2, list.getChildCount());
        assertEquals(SyncMethod.UPLOAD_ONLY, SyncFolderPairRegistry.getFolderPairs().get(0).getSyncMethod());
        assertEquals(SyncMethod.DOWNLOAD_ONLY, SyncFolderPairRegistry.getFolderPairs().get(1).getSyncMethod());

        // tapRow opens the first row, Photos, so removing it leaves Music at position 0.
        tapRow(list);
        Intent started = shadowOf(main).getNextStartedActivity();
        FolderPairEditActivity editor = open(started);
        shadowOf(editor).clickMenuItem(R.id.folderPairRemove);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Music", title(list, 0));
        assertEquals(1, list.getChildCount());
        assertEquals(1, SyncFolderPairRegistry.getFolderPairs().size());
    }

    @Test
    public void blankFoldersAndDuplicatePairsAreNotSaved() throws Exception {
        FolderPairEditActivity editor = open(new Intent(app, FolderPairEditActivity.class));
        // Saving with both folders blank marks both fields with errors and keeps the editor open.
        shadowOf(editor).clickMenuItem(R.id.folderPairSave);
        assertNotNull(editor.binding.localFolderInput.getError());
        assertNotNull(editor.binding.remoteFolderInput.getError());
        assertFalse(editor.isFinishing());

        String music = tempDir.newFolder("Music").getPath();
        FolderPair stored = new FolderPair(AccountRegistry.accountList.getAccounts().get(0));
        stored.setLocalFolder(music);
        stored.setRemoteFolder("/Music");
        SyncFolderPairRegistry.saveFolderPair(stored);
        pick(editor, 1, music);
        pick(editor, 2, "/Music");
        // The warning shows as soon as both picked folders match the stored pair, and saving is
        // then refused.
        assertEquals(View.VISIBLE, editor.binding.duplicateWarning.getVisibility());
        shadowOf(editor).clickMenuItem(R.id.folderPairSave);
        assertFalse(editor.isFinishing());
        assertEquals(1, SyncFolderPairRegistry.getFolderPairs().size());

        // the stored pair itself is no duplicate of itself when edited
        FolderPairEditActivity again = open(new Intent(app, FolderPairEditActivity.class).putExtra("folderPair", stored.toJson()));
        assertFalse(again.isDuplicateFolderPair());
    }

    @Test
    public void leavingWithChangesAsksFirst() {
        FolderPairEditActivity editor = open(new Intent(app, FolderPairEditActivity.class));
        editor.binding.nameInput.setText("Notes");
        // Back with an edited name opens a dialog instead of finishing; the negative button then
        // leaves without a result intent.
        editor.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        assertNull(shadowOf(editor).getResultIntent());
    }

    @Test
    public void methodPositionsMapBothListsAndJsonKeepsThePair() {
        SyncMethodCompanion methods = SyncMethod.Companion;
        for (SyncMethod method : SyncMethod.values()) {
            // Every method must survive toIndex then fromIndex through the full list, the one
            // chosen by true.
            assertEquals(method, methods.fromIndex(methods.toIndex(method, true), true));
        }
        // the list for a folder the app can't write to holds the upload methods alone
        assertEquals(SyncMethod.UPLOAD_THEN_DELETE, methods.fromIndex(2, false));
        assertEquals(2, methods.toIndex(SyncMethod.UPLOAD_THEN_DELETE, false));
        assertEquals(0, methods.toIndex(SyncMethod.TWO_WAY, false));

        FolderPair pair = new FolderPair(AccountRegistry.accountList.getAccounts().get(0));
        pair.setLocalFolder("/sdcard/DCIM");
        pair.setRemoteFolder("/Camera");
        pair.setSyncMethod(SyncMethod.DOWNLOAD_MIRROR);
        pair.setAutosyncWifiAllowlist(new String[]{"Home"});
        pair.setOverrideSyncOptions(true);
        FolderPair copy = SyncFolderPairRegistry.findFolderPair(pair.toJson());
        // Parsing the JSON back and serialising again gives the same text, and the method is
        // stored by its enum name.
        assertEquals(pair.toJson(), copy.toJson());
        assertEquals(SyncMethod.DOWNLOAD_MIRROR, copy.getSyncMethod());
        assertTrue(pair.toJson().contains("\"syncMethod\":\"DOWNLOAD_MIRROR\""));
    }

    @Test
    public void unsavedOptionsSurviveTheWifiSelector() throws Exception {
        FolderPairEditActivity editor = ownOptions();
        FolderPairEditBinding b = editor.binding;
        b.autosyncSwitch.setChecked(true);
        // Position 0 of the upload-size spinner saves 1048576 bytes, 1024 × 1024, as asserted
        // below.
        b.uploadSizeSpinner.setSelection(0);
        // The click unticks default limits so the mobile-data spinner applies: position 1 saves
        // 10485760 bytes, ten times the Wi-Fi limit.
        b.useDefaultLimitsCheckbox.performClick();
        b.uploadSizeSpinner3g.setSelection(1);
        b.networkTypeSpinner.setSelection(1);
        b.roamingCheckbox.setChecked(true);
        // Position 0 saves a minimum battery of 80.
        b.minBatterySpinner.setSelection(0);
        // Ticking Wi-Fi starts WifiSelectorActivity; its intent is taken next and the selector is
        // built from it.
        b.wifiCheckbox.performClick();
        Intent started = shadowOf(editor).getNextStartedActivity();
        WifiSelectorActivity selector = Robolectric.buildActivity(WifiSelectorActivity.class, started).setup().get();
        selector.findViewById(R.id.save).performClick();
        // The selector's saved result goes back to the editor, and the later save must still hold
        // every option set above.
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, shadowOf(selector).getResultIntent());

        FolderPair pair = saved(editor);
        assertEquals(1048576, pair.getEffectiveUploadLimit());
        assertEquals(10485760, pair.getEffectiveUploadLimit3g());
        assertTrue(pair.isAutosync3gRoamingAllowed());
        assertEquals(80, pair.getAutosyncMinBat());
    }

    @Test
    public void sameLimitsOnMobileDataKeepsTheDeleteAfterChoice() throws Exception {
        FolderPairEditActivity editor = ownOptions();
        // Position 3 makes the delete-after controls usable; idling lets that change run before
        // they are clicked.
        editor.binding.syncMethodSpinner.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        editor.binding.deleteAfterCheckbox.performClick();
        // Position 2 saves three days, checked as milliseconds below, after the limits checkbox is
        // clicked last.
        editor.binding.deleteAfterDaysSpinner.setSelection(2);
        editor.binding.useDefaultLimitsCheckbox.performClick();
        assertEquals(TimeUnit.DAYS.toMillis(3), saved(editor).getWaitBeforeDelete());
    }

    @Test
    public void aStoredPairOpensFromThePageWithItsAutosyncOptions() throws Exception {
        AppSettings.getInstance().prefs.edit().putBoolean("pro", true).commit();
        FolderPair stored = new FolderPair(AccountRegistry.accountList.getAccounts().get(0));
        stored.setLocalFolder(tempDir.newFolder("Photos").getPath());
        stored.setRemoteFolder("/Photos");
        stored.setOverrideSyncOptions(true);
        stored.setAutosyncEnabled(true);
        // Three network names; the reopened editor must keep them in this order.
        stored.setAutosyncWifiAllowlist(new String[]{"Cafe", "Home", "Lab 5"});
        SyncFolderPairRegistry.saveFolderPair(stored);
        MainActivity main = folderPairsPage();

        tapRow(main.getFolderPairsFragment().getView().findViewById(R.id.recyclerView));
        FolderPairEditActivity editor = open(shadowOf(main).getNextStartedActivity());
        assertTrue(editor.binding.autosyncSwitch.isChecked());
        assertTrue(editor.binding.wifiCheckbox.isChecked());
        assertEquals("Cafe, Home, Lab 5", String.join(", ", saved(editor).getAutosyncWifiAllowlist()));
    }

    @Test
    public void ownOptionsStartAtTheDefaultSizeLimit() throws Exception {
        // With no size chosen, the own options save 20 × 1024 × 1024 = 20971520 bytes.
        assertEquals(20L * 1024 * 1024, saved(ownOptions()).getEffectiveUploadLimit());
    }
}
