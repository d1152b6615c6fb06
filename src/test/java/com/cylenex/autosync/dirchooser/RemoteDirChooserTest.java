/*
 * Robolectric tests of the Drive folder chooser, run against a DriveStandIn server in a temporary
 * folder that the app is pointed at through PREF_DRIVE_ROOT_URL. setUp registers one Google
 * account both with AccountManager and in AccountRegistry. The tests cover several paths: browsing
 * from the drive's top list into My Drive, the premium gate on the drive root, making a folder and
 * picking it, and rotating the screen while a folder is being made. They also check that paired
 * marks follow the account chosen in the spinner. The last test picks folders under "Shared with
 * me" and a shared drive, then runs a download sync on each picked path to show the sync resolves
 * it to the same files.
 */
package com.cylenex.autosync.dirchooser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cylenex.autosync.FreshProcess;
import com.cylenex.autosync.LaunchScreen;
import com.cylenex.autosync.folderpair.FolderPairEditActivity;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncFolderPairRegistry;
import com.cylenex.autosync.sync.SyncMethod;
import com.cylenex.autosync.syncevent.SyncEventDb;
import com.cylenex.drivesync.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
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

import app.core.AccountRegistry;
import app.core.DriveAccount;
import app.core.AppSettings;
import app.core.SyncDatabase;
import app.core.SyncEngine;
import app.core.SyncEngineTest;
import stubs.drive.DriveStandIn;

@RunWith(RobolectricTestRunner.class)
public class RemoteDirChooserTest {
    /**
     * Used as the account name in AccountManager, as the DriveAccount email and as the owner of
     * every folder the tests create in drive.
     */
    static final String EMAIL = "ann@example.com";
    @Rule
    public TemporaryFolder tempDir = new TemporaryFolder();
    private Application app;
    private DriveStandIn drive;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LaunchScreen.addSharedStorage();
        FreshProcess.reset();
        // The server's files live under tempDir/server; tearDown stops it.
        drive = new DriveStandIn(tempDir.newFolder("server").toPath()).start();
        // commit writes synchronously, so the URL is stored before any activity below is built and
        // reads it.
        AppSettings.getInstance().prefs.edit().putString("PREF_DRIVE_ROOT_URL", drive.rootUrl()).commit();
        shadowOf(AccountManager.get(app)).addAccount(new Account(EMAIL, "com.google"));
        AccountRegistry.accountList.getAccounts().add(new DriveAccount("ann-id", EMAIL));
    }

    @After
    public void tearDown() {
        AccountRegistry.accountList.getAccounts().clear();
        drive.stop();
    }

    @Test
    public void theEditorsDriveFolderIsBrowsedCreatedAndPicked() throws Exception {
        // createFolder returns the new folder's id, which is then passed as the parent of the next
        // two folders; a null parent puts Backup where the chooser later lists it as "/Backup".
        String backup = drive.createFolder(EMAIL, null, "Backup");
        drive.createFolder(EMAIL, backup, "Zoo");
        drive.createFolder(EMAIL, backup, "alpha");
        FolderPairEditActivity editor = Robolectric.buildActivity(FolderPairEditActivity.class,
                new Intent(app, FolderPairEditActivity.class)).setup().get();
        editor.binding.remoteFolderInput.performClick();
        Intent started = shadowOf(editor).getNextStartedActivity();
        RemoteDirChooser chooser = Robolectric.buildActivity(RemoteDirChooser.class, started).setup().get();

        // the drive's top: My Drive and the virtual folders, none of them a folder to pick
        ListView list = LocalDirChooserTest.listing(chooser);
        // Three entries at the top; index 0 reads "My Drive" and index 1 "Shared with me".
        assertEquals(3, chooser.dirListingAdapter.getCount());
        TextView myDrive = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals("My Drive", myDrive.getText().toString());
        assertEquals("Shared with me", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        assertFalse(chooser.findViewById(R.id.select).isEnabled());

        // the whole drive is for the premium version only
        shadowOf(list).performItemClick(0);
        list = LocalDirChooserTest.listing(chooser);
        assertFalse(chooser.findViewById(R.id.select).isEnabled());
        assertEquals("Only the premium version can sync the whole of Google Drive.",
                ((TextView) chooser.findViewById(R.id.errorText)).getText().toString());
        shadowOf(list).performItemClick(LocalDirChooserTest.position(list, "Backup"));
        list = LocalDirChooserTest.listing(chooser);
        assertTrue(chooser.findViewById(R.id.select).isEnabled());
        // The cache is keyed by Drive path. "alpha" sorts before "Zoo" because case is ignored.
        assertEquals(Arrays.asList("..", "alpha", "Zoo"), chooser.viewModel.entryCache.get("/Backup"));

        // a new folder is made in Drive and opened
        shadowOf(chooser).clickMenuItem(R.id.dirChooserNewDir);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inputText)).setText("Trips");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls the view model's current folder rather than the progress bar, idling the main
        // looper each round, for up to about 30 seconds until the new folder is open. listing then
        // waits for that folder's contents.
        for (int i = 0; i < 3000 && !"/Backup/Trips".equals(chooser.viewModel.currentDir); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        LocalDirChooserTest.listing(chooser);
        assertNotNull(drive.findByPath(EMAIL, "/Backup/Trips"));
        // the listing of /Backup, kept, has the new folder in its place
        assertEquals(Arrays.asList("..", "alpha", "Trips", "Zoo"), chooser.viewModel.entryCache.get("/Backup"));

        chooser.findViewById(R.id.select).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent result = shadowOf(chooser).getResultIntent();
        // The result carries the account as well as the folder, and the editor's pair takes both.
        assertEquals("ann-id", result.getStringExtra("currentAccountId"));
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, result);
        assertEquals("/Backup/Trips", editor.viewModel.getFolderPair().getRemoteFolder());
        assertEquals("/Backup/Trips", editor.binding.remoteFolderInput.getText().toString());
    }

    @Test
    public void aFolderMadeWhileTheScreenTurnsLeavesTheTurnedScreenPickingTheFolderItShows() throws Exception {
        // The inner call makes Backup and returns its id, which becomes the parent of alpha.
        drive.createFolder(EMAIL, drive.createFolder(EMAIL, null, "Backup"), "alpha");
        ActivityController<RemoteDirChooser> controller = Robolectric.buildActivity(RemoteDirChooser.class,
                new Intent(app, RemoteDirChooser.class).putExtra("currentAccountId", "ann-id")).setup();
        RemoteDirChooser chooser = controller.get();
        // Item 0 of the top list is My Drive.
        shadowOf(LocalDirChooserTest.listing(chooser)).performItemClick(0);
        ListView list = LocalDirChooserTest.listing(chooser);
        shadowOf(list).performItemClick(LocalDirChooserTest.position(list, "Backup"));
        LocalDirChooserTest.listing(chooser);
        shadowOf(chooser).clickMenuItem(R.id.dirChooserNewDir);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inputText)).setText("Trips");
        // Drive answers only once the screen has turned
        synchronized (drive) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // recreate destroys the activity and builds a new one, and chooser is reassigned so
            // that every later step reads the turned screen.
            chooser = controller.recreate().get();
        }
        // Waits, without idling, until the cached /Backup listing gains Trips, up to about 30
        // seconds. It then sleeps 200 ms and idles once so posted work reaches the new screen.
        for (int i = 0; i < 3000 && !chooser.viewModel.entryCache.get("/Backup").contains("Trips"); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(drive.findByPath(EMAIL, "/Backup/Trips"));

        // the turned screen lists /Backup, and picking gives /Backup
        LocalDirChooserTest.position(LocalDirChooserTest.listing(chooser), "alpha");
        chooser.findViewById(R.id.select).performClick();
        // The pick must match the folder shown, /Backup, not the folder just made.
        assertEquals("/Backup", shadowOf(chooser).getResultIntent().getStringExtra("selectedDir"));
    }

    /** What the list shows for a name. */
    private static String shown(ListView list, String name) {
        // Renders the row of the named entry and returns its text, paired mark included.
        return ((TextView) list.getAdapter().getView(LocalDirChooserTest.position(list, name), null, list)).getText().toString();
    }

    @Test
    public void pairedMarksFollowTheAccountChosenInTheChooser() throws Exception {
        shadowOf(AccountManager.get(app)).addAccount(new Account("bob@example.com", "com.google"));
        AccountRegistry.accountList.getAccounts().add(new DriveAccount("bob-id", "bob@example.com"));
        drive.createFolder(EMAIL, null, "Backup");
        // Both accounts own a top-level Backup, so only the account decides whether the mark
        // shows.
        drive.createFolder("bob@example.com", null, "Backup");
        FolderPair paired = new FolderPair(AccountRegistry.accountList.getAccounts().get(0));
        paired.setLocalFolder(tempDir.newFolder().getPath());
        // Only ann's /Backup is stored as a pair.
        paired.setRemoteFolder("/Backup");
        SyncFolderPairRegistry.saveFolderPair(paired);
        FolderPairEditActivity editor = Robolectric.buildActivity(FolderPairEditActivity.class,
                new Intent(app, FolderPairEditActivity.class)).setup().get();
        editor.binding.remoteFolderInput.performClick();
        RemoteDirChooser chooser = Robolectric.buildActivity(RemoteDirChooser.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        shadowOf(LocalDirChooserTest.listing(chooser)).performItemClick(0);
        assertEquals("Backup (paired)", shown(LocalDirChooserTest.listing(chooser), "Backup"));

        ((Spinner) chooser.findViewById(R.id.account)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(LocalDirChooserTest.listing(chooser)).performItemClick(0);
        // Same path, other account: no paired mark.
        assertEquals("Backup", shown(LocalDirChooserTest.listing(chooser), "Backup"));
    }

    /** Opens the chooser, then the root at a position and the named folders below it, and picks the last. */
    private String pick(int root, String... names) throws Exception {
        RemoteDirChooser chooser = Robolectric.buildActivity(RemoteDirChooser.class,
                new Intent(app, RemoteDirChooser.class).putExtra("currentAccountId", "ann-id")).setup().get();
        // root is the index in the top list: 1 for "Shared with me" and 3 for the shared-drive
        // entry in the test below.
        shadowOf(LocalDirChooserTest.listing(chooser)).performItemClick(root);
        for (String name : names) {
            ListView list = LocalDirChooserTest.listing(chooser);
            shadowOf(list).performItemClick(LocalDirChooserTest.position(list, name));
        }
        // Waits for the last folder's listing, so select acts on it.
        LocalDirChooserTest.listing(chooser);
        chooser.findViewById(R.id.select).performClick();
        // The chooser returns the picked path in the selectedDir extra.
        return shadowOf(chooser).getResultIntent().getStringExtra("selectedDir");
    }

    /** A download pass of a pair on the remote folder, as the sync runs it. */
    private File download(String remote) throws Exception {
        // Each call downloads into a new empty folder, so the file found there came from this
        // pass.
        File local = tempDir.newFolder();
        FolderPair pair = new FolderPair(AccountRegistry.accountList.getAccounts().get(0));
        pair.setLocalFolder(local.getPath());
        pair.setRemoteFolder(remote);
        pair.setSyncMethod(SyncMethod.DOWNLOAD_ONLY);
        // The pair's database is opened here and closed in finally even when the sync throws.
        SyncDatabase db = pair.openSyncDatabase();
        try {
            // Syncs the local folder against the given remote path with a Drive connection for
            // ann-id, as a scheduled pass would.
            new SyncEngine(pair, db, SyncEventDb.holder.getInstance(), new DriveAccount("ann-id", EMAIL).getDriveConnection())
                    .syncPair(local.getPath(), remote);
        } finally {
            db.close();
        }
        return local;
    }

    @Test
    public void aFolderInsideSharedWithMeOrASharedDriveIsPickedAsThePathTheSyncFinds() throws Exception {
        // The premium setting is switched on for this test.
        AppSettings.getInstance().prefs.edit().putBoolean("pro", true).commit();
        // Registers SyncEngineTest's MediaStoreProvider under the "media" authority before any
        // download runs.
        Robolectric.setupContentProvider(SyncEngineTest.MediaStoreProvider.class, "media");
        String docs = drive.createFolder(EMAIL, null, "Docs");
        // Marks Docs as shared with me, so it shows under "Shared with me" and not in My Drive.
        drive.setSharedWithMe(docs, true);
        drive.putFile(EMAIL, drive.createFolder(EMAIL, docs, "Sub"), "a.txt", "shared".getBytes());
        String team = drive.createSharedDrive(EMAIL, "Team");
        drive.putFile(EMAIL, drive.createFolder(EMAIL, team, "Plans"), "b.txt", "team".getBytes());

        // Under "Shared with me" the folder appears as "Shared with me:Docs", and the picked path
        // keeps that prefix: "/Shared with me:Docs/Sub".
        String shared = pick(1, "Shared with me:Docs", "Sub");
        assertEquals("/Shared with me:Docs/Sub", shared);
        // The download of the picked path must find a.txt with the bytes written into Sub.
        assertArrayEquals("shared".getBytes(), Files.readAllBytes(new File(download(shared), "a.txt").toPath()));
        String plans = pick(3, "Shared drives:Team", "Plans");
        assertEquals("/Shared drives:Team/Plans", plans);
        assertArrayEquals("team".getBytes(), Files.readAllBytes(new File(download(plans), "b.txt").toPath()));
    }
}
