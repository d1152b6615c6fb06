/*
 * Runs the sync service once per pass with each one-way sync method on the folder pair that
 * SyncServiceTest sets up. It then checks which files ended up on the phone and on Drive, and
 * which file rows the sync history gained. Each test reuses a SyncServiceTest instance for the
 * account, the Drive server and the phone folder, and adds a sub folder with one file on each
 * side. Passes run through pass(), which stores the method on the pair before starting the
 * service. history() keeps a high-water mark of event ids in seen, so each call returns only rows
 * written since the previous call.
 */
package com.cylenex.autosync.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncFolderPairRegistry;
import com.cylenex.autosync.sync.SyncMethod;
import com.cylenex.autosync.sync.SyncMode;
import com.cylenex.autosync.syncevent.SyncEventDb;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.core.SyncDatabase;
import app.core.SyncEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One pass of the service per sync method over a small tree: on the phone local.txt and
 * sub/nested.txt, on Drive remote.txt and sub/deep.txt (SyncServiceTest's pair, with its method changed).
 */
@RunWith(RobolectricTestRunner.class)
public class SyncMethodsTest {
    /**
     * A plain instance whose setUp and tearDown this class calls itself; the helpers below share
     * its drive and local fields.
     */
    final SyncServiceTest service = new SyncServiceTest();
    File local;
    FolderPair pair;
    /**
     * Highest sync event id history() has looked at; on the next call, rows at or below it are
     * skipped.
     */
    long seen;

    @Before
    public void setUp() throws Exception {
        service.setUp();
        local = service.local;
        // sub must exist before write() runs, because Files.write does not create missing parent
        // folders.
        new File(local, "sub").mkdir();
        write("sub/nested.txt", "nested");
        // Creates the Drive folder /Docs/sub and puts deep.txt in it; id("/Docs") resolves because
        // SyncServiceTest.setUp already created Docs.
        service.drive.putFile(SyncServiceTest.EMAIL, service.drive.createFolder(SyncServiceTest.EMAIL,
                id("/Docs"), "sub"), "deep.txt", "deep".getBytes());
        // Taken as the pair SyncServiceTest.setUp saved; pass() changes its method and saves it
        // again.
        pair = SyncFolderPairRegistry.getFolderPairs().get(0);
        // Moves seen past the events already stored, so the first pass's rows are not mixed with
        // older ones.
        history();
    }

    @After
    public void tearDown() {
        service.tearDown();
    }

    void write(String path, String text) throws Exception {
        Files.write(new File(local, path).toPath(), text.getBytes());
    }

    String onPhone(String path) throws Exception {
        File file = new File(local, path);
        // A missing file gives null, which the tests check with assertNull.
        return file.exists() ? new String(Files.readAllBytes(file.toPath())) : null;
    }

    String id(String path) {
        // Drive id for an absolute Drive path, or null when nothing is there; onDrive relies on
        // that null.
        return service.drive.findByPath(SyncServiceTest.EMAIL, path);
    }

    String onDrive(String path) {
        String id = id("/Docs/" + path);
        return id == null ? null : new String(service.drive.read(id));
    }

    /** Drive's file replaced by one with other content, as an edit in the browser leaves it. */
    void editOnDrive(String path, String text) {
        String id = id("/Docs/" + path);
        // The old file is removed and a new one is created, so the edited file has a new id rather
        // than new content under the old one.
        service.drive.delete(id);
        // The parent comes from the path: for "remote.txt", the parent of "/Docs/remote.txt" is
        // "/Docs" and the name is "remote.txt".
        service.drive.putFile(SyncServiceTest.EMAIL, id(new File("/Docs/" + path).getParent()), new File(path).getName(), text.getBytes());
    }

    /** A manual pass of the service with the pair's method; returns its history rows as "code name". */
    List<String> pass(SyncMethod method) throws Exception {
        pair.setSyncMethod(method);
        // Saved so that the registry holds the changed method before the service starts.
        SyncFolderPairRegistry.saveFolderPair(pair);
        service.run(new Intent().putExtra("mode", SyncMode.MANUAL_SYNC));
        // Each pass must end with lastStatus 0; otherwise the test fails here before any file is
        // compared.
        assertEquals(0, SyncServiceTest.state().lastStatus);
        return history();
    }

    /** The file rows the history got since the last look, oldest first. */
    List<String> history() {
        List<String> rows = new ArrayList<>();
        // last is fixed before the loop, so raising seen inside it does not hide later events of
        // the same call.
        long last = seen;
        for (SyncEvent event : SyncEventDb.holder.getInstance().eventDao().getAll()) {
            // Only rows with a local or remote path are kept, but every event still raises seen
            // below.
            if (event.id > last && (event.localPath != null || event.remotePath != null)) {
                // Inserting at index 0 reverses the order getAll returns. A row is the code plus
                // the file name only, preferring the local path, for example "401 nested.txt" for
                // sub/nested.txt.
                rows.add(0, event.code + " " + new File(event.localPath != null ? event.localPath : event.remotePath).getName());
            }
            seen = Math.max(seen, event.id);
        }
        return rows;
    }

    @Test
    public void uploadOnlySendsNewAndEditedFilesAndKeepsWhatThePhoneDeleted() throws Exception {
        // First pass: both phone files go up, and nothing comes down although Drive holds
        // remote.txt and sub/deep.txt.
        List<String> rows = pass(SyncMethod.UPLOAD_ONLY);
        assertEquals("from phone", onDrive("local.txt"));
        assertEquals("nested", onDrive("sub/nested.txt"));
        assertNull(onPhone("remote.txt"));
        assertNull(onPhone("sub/deep.txt"));
        assertTrue(rows.toString(), rows.contains("401 local.txt") && rows.contains("401 nested.txt"));

        write("local.txt", "edited on phone");
        new File(local, "sub/nested.txt").delete();
        // The edited local.txt is uploaded again, while the deletion on the phone leaves Drive's
        // copy of nested.txt, so only one row appears.
        rows = pass(SyncMethod.UPLOAD_ONLY);
        assertEquals("edited on phone", onDrive("local.txt"));
        assertEquals("nested", onDrive("sub/nested.txt"));
        assertNull(onPhone("sub/nested.txt"));
        assertEquals(List.of("401 local.txt"), rows);
    }

    @Test
    public void uploadThenDeleteEmptiesThePhoneOnceUploaded() throws Exception {
        List<String> rows = pass(SyncMethod.UPLOAD_THEN_DELETE);
        assertEquals("from phone", onDrive("local.txt"));
        assertEquals("nested", onDrive("sub/nested.txt"));
        assertNull(onPhone("local.txt"));
        assertNull(onPhone("sub/nested.txt"));
        assertNull(onPhone("remote.txt"));
        // Each phone file has an upload row and a removal row.
        assertTrue(rows.toString(), rows.containsAll(List.of("401 local.txt", "602 local.txt", "401 nested.txt", "602 nested.txt")));

        // a new version on the phone replaces Drive's, a file deleted on Drive stays deleted
        write("local.txt", "edited on phone");
        // nested.txt is now gone from both sides.
        service.drive.delete(id("/Docs/sub/nested.txt"));
        rows = pass(SyncMethod.UPLOAD_THEN_DELETE);
        assertEquals("edited on phone", onDrive("local.txt"));
        assertNull(onPhone("local.txt"));
        assertNull(onDrive("sub/nested.txt"));
        // local.txt is uploaded and removed again; nested.txt, absent everywhere, adds no row.
        assertEquals(List.of("401 local.txt", "602 local.txt"), rows);
    }

    @Test
    public void uploadThenDeleteKeepsThePhonesCopyForTheWaitingDays() throws Exception {
        // With a two-day wait set, the first two passes upload but keep the phone's copies.
        pair.setWaitBeforeDelete(2);
        List<String> rows = pass(SyncMethod.UPLOAD_THEN_DELETE);
        assertEquals("from phone", onDrive("local.txt"));
        assertEquals("nested", onDrive("sub/nested.txt"));
        assertEquals("from phone", onPhone("local.txt"));
        assertFalse(rows.toString(), rows.contains("602 local.txt"));

        write("local.txt", "edited on phone");
        new File(local, "sub/nested.txt").delete();
        rows = pass(SyncMethod.UPLOAD_THEN_DELETE);
        assertEquals("edited on phone", onDrive("local.txt"));
        assertEquals("edited on phone", onPhone("local.txt"));
        assertEquals("nested", onDrive("sub/nested.txt"));
        assertEquals(List.of("401 local.txt"), rows);

        // three days on, the waiting is over
        SyncDatabase db = pair.openSyncDatabase();
        // Moves every syncedAt back by 3 × 24 × 3600 × 1000 = 259,200,000 ms, three days, which is
        // more than the two-day wait.
        db.db.execSQL("update SyncItems set syncedAt = syncedAt - ?", new Object[]{3 * 24 * 3600 * 1000L});
        db.close();
        rows = pass(SyncMethod.UPLOAD_THEN_DELETE);
        assertNull(onPhone("local.txt"));
        assertEquals("edited on phone", onDrive("local.txt"));
        // Only local.txt is left on the phone to remove, since nested.txt was deleted by hand
        // earlier; nothing is uploaded because local.txt has not changed.
        assertEquals(List.of("602 local.txt"), rows);
    }

    @Test
    public void downloadOnlyFetchesNewAndEditedFilesAndKeepsWhatDriveDeleted() throws Exception {
        // First pass: both Drive files come down, and neither phone file goes up.
        List<String> rows = pass(SyncMethod.DOWNLOAD_ONLY);
        assertEquals("from drive", onPhone("remote.txt"));
        assertEquals("deep", onPhone("sub/deep.txt"));
        assertNull(onDrive("local.txt"));
        assertNull(onDrive("sub/nested.txt"));
        assertTrue(rows.toString(), rows.contains("501 remote.txt") && rows.contains("501 deep.txt"));

        editOnDrive("remote.txt", "edited in drive");
        // deep.txt is trashed rather than deleted, and the phone keeps its copy.
        service.drive.trash(id("/Docs/sub/deep.txt"));
        rows = pass(SyncMethod.DOWNLOAD_ONLY);
        assertEquals("edited in drive", onPhone("remote.txt"));
        assertEquals("deep", onPhone("sub/deep.txt"));
        // local.txt stays on the phone although it never went to Drive.
        assertEquals("from phone", onPhone("local.txt"));
        assertEquals(List.of("501 remote.txt"), rows);
    }

    @Test
    public void downloadThenDeleteEmptiesDriveOnceDownloaded() throws Exception {
        List<String> rows = pass(SyncMethod.DOWNLOAD_THEN_DELETE);
        assertEquals("from drive", onPhone("remote.txt"));
        assertEquals("deep", onPhone("sub/deep.txt"));
        assertNull(onDrive("remote.txt"));
        assertNull(onDrive("sub/deep.txt"));
        assertNull(onDrive("local.txt"));
        // Each Drive file has a download row and a removal row.
        assertTrue(rows.toString(), rows.containsAll(List.of("501 remote.txt", "601 remote.txt", "501 deep.txt", "601 deep.txt")));

        // a new version on Drive replaces the phone's, a file deleted on the phone stays deleted
        service.drive.putFile(SyncServiceTest.EMAIL, id("/Docs"), "remote.txt", "edited in drive".getBytes());
        new File(local, "sub/deep.txt").delete();
        rows = pass(SyncMethod.DOWNLOAD_THEN_DELETE);
        assertEquals("edited in drive", onPhone("remote.txt"));
        assertNull(onDrive("remote.txt"));
        assertNull(onPhone("sub/deep.txt"));
        // Only the new remote.txt moves; the deep.txt deleted on the phone adds no row.
        assertEquals(List.of("501 remote.txt", "601 remote.txt"), rows);
    }
}
