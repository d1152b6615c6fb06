/*
 * Runs real sync passes between a temporary phone folder and a Drive server kept under the same
 * temp folder, then checks the bytes on both sides. setUp makes a new temp tree per test, points
 * PREF_DRIVE_ROOT_URL at the server, adds the Google account to the AccountManager and registers a
 * media provider under the "media" authority; tearDown stops the server. pass() opens the pair's
 * sync database, runs one SyncEngine pass over the pair's folders and closes the database even
 * when the pass throws, so a later pass on the same pair sees what the earlier one recorded. Tests
 * build pairs with pair() or by hand, always against /Docs.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import android.preference.PreferenceManager;

import com.cylenex.autosync.FreshProcess;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncMethod;
import com.cylenex.autosync.syncevent.SyncEventDb;
import com.cylenex.autosync.syncevent.SyncEventFragment;
import com.cylenex.drive.DriveConnection;
import com.cylenex.drivesync.R;


import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.drive.DriveStandIn;

@RunWith(RobolectricTestRunner.class)
public class SyncEngineTest {
    /**
     * The account the device holds and the server files are stored under; every server call names
     * it.
     */
    static final String EMAIL = "ann@example.com";
    DriveStandIn drive;
    DriveConnection connection;
    DriveAccount account;
    File dir;
    File local;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        Application app = RuntimeEnvironment.getApplication();
        dir = Files.createTempDirectory("sync").toFile();
        local = new File(dir, "phone/Docs");
        local.mkdirs();
        // The server keeps its files under dir/server, beside the phone folder dir/phone/Docs, so
        // one temp tree holds both sides.
        drive = new DriveStandIn(new File(dir, "server").toPath()).start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_DRIVE_ROOT_URL", drive.rootUrl()).commit();
        // The account goes into the device's AccountManager before the DriveAccount and its
        // connection are made.
        shadowOf(AccountManager.get(app)).addAccount(new Account(EMAIL, "com.google"));
        account = new DriveAccount("ann-id", EMAIL);
        connection = account.getDriveConnection();
        // Registers the provider below under the media authority, so the pass's media store calls
        // reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** The device's media store, as far as the sync uses it: it forgets deleted files. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query returns null and every write changes nothing, so the pass finds no media
         * entries and its updates have no effect.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @After
    public void tearDown() {
        // The server is stopped after each test, as setUp starts a new one.
        drive.stop();
    }

    void pass(FolderPair pair) throws Throwable {
        // The database is opened anew for each pass; closing it in finally keeps a failed pass
        // from leaving it open for the next.
        SyncDatabase db = pair.openSyncDatabase();
        try {
            // The event database passed in is the process's shared one, which is what the history
            // page later reads.
            new SyncEngine(pair, db, SyncEventDb.holder.getInstance(), connection).syncPair(pair.getLocalFolder(), pair.getRemoteFolder());
        } finally {
            db.close();
        }
    }

    @Test
    public void twoWayPassCopiesBothWaysThenFollowsEditsAndDeletions() throws Throwable {
        // Docs is made at the Drive root (null parent) and matches the pair's remote folder /Docs.
        String docs = drive.createFolder(EMAIL, null, "Docs");
        drive.putFile(EMAIL, docs, "remote.txt", "from drive".getBytes());
        Files.write(new File(local, "local.txt").toPath(), "from phone".getBytes());
        new File(local, "sub").mkdir();
        Files.write(new File(local, "sub/nested.txt").toPath(), "nested".getBytes());
        FolderPair pair = new FolderPair(account);
        pair.setLocalFolder(local.getPath());
        pair.setRemoteFolder("/Docs");
        pair.setSyncMethod(SyncMethod.TWO_WAY);

        // With no earlier record, each side's files are copied to the other, subfolders included.
        pass(pair);

        assertArrayEquals("from drive".getBytes(), Files.readAllBytes(new File(local, "remote.txt").toPath()));
        assertArrayEquals("from phone".getBytes(), drive.read(drive.findByPath(EMAIL, "/Docs/local.txt")));
        assertArrayEquals("nested".getBytes(), drive.read(drive.findByPath(EMAIL, "/Docs/sub/nested.txt")));

        // The phone deletes one file and the cloud trashes the other; the second pass carries each
        // deletion across while the untouched nested file stays.
        new File(local, "local.txt").delete();
        drive.trash(drive.findByPath(EMAIL, "/Docs/remote.txt"));
        pass(pair);

        assertNull(drive.findByPath(EMAIL, "/Docs/local.txt"));
        assertTrue(!new File(local, "remote.txt").exists());
        assertNotNull(drive.findByPath(EMAIL, "/Docs/sub/nested.txt"));
    }

    /**
     * An unsaved pair from the temp phone folder to /Docs with the given method.
     */
    FolderPair pair(SyncMethod method) {
        FolderPair pair = new FolderPair(account);
        pair.setLocalFolder(local.getPath());
        pair.setRemoteFolder("/Docs");
        pair.setSyncMethod(method);
        return pair;
    }

    @Test
    public void twoWayConflictKeepsBothVersions() throws Throwable {
        String docs = drive.createFolder(EMAIL, null, "Docs");
        // Both sides hold a.txt with different bytes before any pass, so the first pass meets a
        // conflict.
        drive.putFile(EMAIL, docs, "a.txt", "cloud".getBytes());
        Files.write(new File(local, "a.txt").toPath(), "phone".getBytes());

        pass(pair(SyncMethod.TWO_WAY));

        // The cloud bytes take the plain name on the phone, and the phone bytes are kept as "a
        // (conflict).txt" on both sides.
        assertArrayEquals("cloud".getBytes(), Files.readAllBytes(new File(local, "a.txt").toPath()));
        assertArrayEquals("phone".getBytes(), Files.readAllBytes(new File(local, "a (conflict).txt").toPath()));
        assertArrayEquals("phone".getBytes(), drive.read(drive.findByPath(EMAIL, "/Docs/a (conflict).txt")));
    }

    @Test
    public void twoWayKeepsACloudFileWhosePhoneCopyTheRulesLeaveOut() throws Throwable {
        String docs = drive.createFolder(EMAIL, null, "Docs");
        // The 23-byte cloud file is over the 4-byte upload limits set next, for both limit
        // settings.
        drive.putFile(EMAIL, docs, "big.bin", "over both upload limits".getBytes());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("PREF_UPLOAD_MAX_FILE_SIZE", 4).putLong("PREF_UPLOAD_MAX_FILE_SIZE_3G", 4).commit();
        FolderPair pair = pair(SyncMethod.TWO_WAY);

        // The first pass downloads the file despite the limits; after the second, the cloud copy
        // must still be there although the phone copy is left out of uploads.
        pass(pair);
        assertTrue(new File(local, "big.bin").exists());
        pass(pair);

        assertNotNull(drive.findByPath(EMAIL, "/Docs/big.bin"));
    }

    @Test
    public void aNameWithSpacesIsFixedWithoutTakingTheCleanNameOfAnotherFile() throws Throwable {
        drive.createFolder(EMAIL, null, "Docs");
        // Two files differ only by a leading space; fixing the spaced name must not overwrite the
        // existing "report.txt".
        Files.write(new File(local, " report.txt").toPath(), "spaced".getBytes());
        Files.write(new File(local, "report.txt").toPath(), "clean".getBytes());

        pass(pair(SyncMethod.UPLOAD_ONLY));

        assertArrayEquals("clean".getBytes(), Files.readAllBytes(new File(local, "report.txt").toPath()));
        assertArrayEquals("spaced".getBytes(), Files.readAllBytes(new File(local, " report.txt").toPath()));
        // Both files keep their bytes and no report.txt.tmp is left behind by the pass.
        assertTrue(!new File(local, "report.txt.tmp").exists());
    }

    @Test
    public void mirrorsMakeOneSideLikeTheOther() throws Throwable {
        String docs = drive.createFolder(EMAIL, null, "Docs");
        drive.putFile(EMAIL, docs, "cloud-only.txt", "c".getBytes());
        Files.write(new File(local, "phone-only.txt").toPath(), "p".getBytes());

        // An upload mirror deletes the cloud file missing on the phone and uploads the phone-only
        // one.
        pass(pair(SyncMethod.UPLOAD_MIRROR));

        assertNull(drive.findByPath(EMAIL, "/Docs/cloud-only.txt"));
        assertNotNull(drive.findByPath(EMAIL, "/Docs/phone-only.txt"));

        drive.putFile(EMAIL, docs, "new-in-cloud.txt", "n".getBytes());
        Files.write(new File(local, "new-on-phone.txt").toPath(), "q".getBytes());
        // A download mirror brings the new cloud file down and deletes the new phone-only file;
        // phone-only.txt survives because the first pass put it in the cloud.
        pass(pair(SyncMethod.DOWNLOAD_MIRROR));

        assertTrue(new File(local, "new-in-cloud.txt").exists());
        assertTrue(!new File(local, "new-on-phone.txt").exists());
        assertTrue(new File(local, "phone-only.txt").exists());
    }

    @Test
    public void historyPageListsWhatThePassDid() throws Throwable {
        String docs = drive.createFolder(EMAIL, null, "Docs");
        drive.putFile(EMAIL, docs, "remote.txt", "r".getBytes());
        Files.write(new File(local, "local.txt").toPath(), "l".getBytes());
        // One two-way pass logs an upload and a download in the shared event database.
        pass(pair(SyncMethod.TWO_WAY));

        // the page as the main screen holds it, brought up to date as FocusSyncHistoryEvent does
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().start().get();
        // The page is added to an activity so it has a view; refresh would do nothing without one.
        SyncEventFragment page = new SyncEventFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.refresh();

        ListView list = page.requireView().findViewById(R.id.history_list);
        String rows = "";
        // Rows are joined with newlines, and the whole text is the message shown if an assertion
        // fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows += list.getAdapter().getItem(i) + "\n";
        }
        // Both rows carry the local path, even for the download, as describe prefers the local
        // path over the remote one.
        assertTrue(rows, rows.contains("Uploaded: " + new File(local, "local.txt").getPath()));
        assertTrue(rows, rows.contains("Downloaded: " + new File(local, "remote.txt").getPath()));
    }

    @Test
    public void largeFilesArriveWholeBothWays() throws Throwable {
        String docs = drive.createFolder(EMAIL, null, "Docs");
        // Sizes just over 25 and 21 MiB plus a few bytes; fixed seeds give the same random bytes
        // on every run.
        byte[] up = new byte[25 * 1024 * 1024 + 7];
        byte[] down = new byte[21 * 1024 * 1024 + 3];
        new java.util.Random(3).nextBytes(up);
        new java.util.Random(4).nextBytes(down);
        Files.write(new File(local, "up.bin").toPath(), up);
        drive.putFile(EMAIL, docs, "down.bin", down);
        // uploads stop at 20 MiB unless the settings say otherwise (0: no limit)
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("PREF_UPLOAD_MAX_FILE_SIZE", 0).putLong("PREF_UPLOAD_MAX_FILE_SIZE_3G", 0).commit();

        // With both size limits at 0 the 25 MiB file is uploaded, and both comparisons check every
        // byte.
        pass(pair(SyncMethod.TWO_WAY));

        assertArrayEquals(up, drive.read(drive.findByPath(EMAIL, "/Docs/up.bin")));
        assertArrayEquals(down, Files.readAllBytes(new File(local, "down.bin").toPath()));
    }
}
