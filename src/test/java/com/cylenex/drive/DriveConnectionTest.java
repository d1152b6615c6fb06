/*
 * Runs DriveConnection against a local DriveStandIn instance reached over HTTP through the Drive
 * root URL preference. The tests cover the main operations: listing, folder creation, upload,
 * download and delete. They also cover duplicate handling in listings, the remote entry cache,
 * query escaping, paging, and retrying after server errors. The upload tests also cover resuming a
 * saved session, ignoring a session saved for another target, recovering from a dropped
 * connection, and releasing the file handle. Each test starts a fresh process state, a new
 * temporary directory and a new DriveStandIn instance.
 */
package com.cylenex.drive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.preference.PreferenceManager;

import com.cylenex.autosync.FreshProcess;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncFolderPairRegistry;
import com.cylenex.autosync.sync.SyncMode;
import com.cylenex.autosync.sync.remote.NonFatalRemoteException;
import com.google.api.services.drive.model.FileList;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.DriveAccount;
import app.core.FileEntry;
import app.core.JsonUtils;
import app.core.ProgressCallback;
import app.core.SyncStateCompanion;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import app.core.RemoteEntry;
import stubs.drive.DriveStandIn;

@RunWith(RobolectricTestRunner.class)
public class DriveConnectionTest {
    static final String EMAIL = "ann@example.com";
    DriveStandIn drive;
    DriveConnection connection;
    File dir;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        Application app = RuntimeEnvironment.getApplication();
        // The DriveStandIn data lives under dir/server, and local files for uploads sit next to it
        // in dir.
        dir = Files.createTempDirectory("drive").toFile();
        drive = new DriveStandIn(new File(dir, "server").toPath()).start();
        // DriveConnection takes its endpoint from this preference, so it must be set before the
        // connection is made.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_DRIVE_ROOT_URL", drive.rootUrl()).commit();
        // The Google account is registered with the shadow AccountManager so the connection can
        // find it by email.
        shadowOf(AccountManager.get(app)).addAccount(new Account(EMAIL, "com.google"));
        connection = new DriveAccount("ann-id", EMAIL).getDriveConnection();
    }

    @After
    public void tearDown() {
        drive.stop();
    }

    @Test
    public void listsCreatesUploadsAndDeletes() throws Exception {
        String docs = drive.createFolder(EMAIL, null, "Docs");
        drive.putFile(EMAIL, docs, "a.txt", "hello".getBytes());

        // Paths are given as slash-separated names from the Drive root, and the listing returns
        // each entry's full path.
        ArrayList<RemoteEntry> top = connection.listEntries("/", false);
        assertEquals(1, top.size());
        assertEquals("/Docs", top.get(0).getPath());
        ArrayList<RemoteEntry> inDocs = connection.listEntries("/Docs", false);
        assertEquals("a.txt", inDocs.get(0).name);
        assertEquals(5, inDocs.get(0).size);

        // Neither New nor Deeper exists yet, so createFolder must build the missing intermediate
        // folders too.
        RemoteEntry created = connection.createFolder("/Docs/New/Deeper");
        assertEquals("/Docs/New/Deeper", created.getPath());
        assertNotNull(drive.findByPath(EMAIL, "/Docs/New/Deeper"));

        File local = new File(dir, "big.bin");
        // 25 MiB + 123 bytes = 26214523 bytes, and the seeded Random makes the content the same on
        // every run.
        byte[] data = new byte[25 * 1024 * 1024 + 123];
        new Random(1).nextBytes(data);
        Files.write(local.toPath(), data);
        RemoteEntry uploaded = connection.uploadFile(created, new FileEntry(local.getPath()), null, null);
        assertEquals(data.length, uploaded.size);
        assertArrayEquals(data, drive.read(drive.findByPath(EMAIL, "/Docs/New/Deeper/big.bin")));

        File back = new File(dir, "back.bin");
        // Downloads the uploaded file back through FileDownloader and compares every byte.
        new FileDownloader(connection).downloadFile(connection.findEntry("/Docs/New/Deeper/big.bin", false), back, null);
        assertArrayEquals(data, Files.readAllBytes(back.toPath()));

        connection.deleteFile("/Docs/a.txt");
        assertNull(drive.findByPath(EMAIL, "/Docs/a.txt"));
    }

    @Test
    public void listingTrashesSameContentCopiesAndMarksCaseDuplicates() throws Exception {
        String docs = drive.createFolder(EMAIL, null, "Docs");
        drive.putFile(EMAIL, docs, "a.txt", "same".getBytes());
        // Two files with the same name and content in one folder.
        drive.putFile(EMAIL, docs, "a.txt", "same".getBytes());
        drive.putFile(EMAIL, docs, "B.txt", "one".getBytes());
        // Two names that differ only in case, with different content.
        drive.putFile(EMAIL, docs, "b.txt", "two".getBytes());

        ArrayList<RemoteEntry> entries = connection.listEntries("/Docs", false);

        // Listing trashes one same-content copy, which leaves the a.txt copy and a single entry
        // for the case pair.
        assertEquals(2, entries.size());
        assertEquals("a.txt", entries.get(0).name);
        // The case pair is kept but flagged as a duplicate.
        assertTrue(entries.get(1).isDuplicate);
        // A query on the Drive service confirms that exactly one file, an a.txt, was trashed.
        FileList trashed = connection.getDriveService().files().list().setQ("trashed = true").execute();
        assertEquals(1, trashed.getFiles().size());
        assertEquals("a.txt", trashed.getFiles().get(0).getName());
        try {
            // Deleting one of the case duplicates must throw NonFatalRemoteException and leave the
            // file in place.
            connection.deleteFile("/Docs/b.txt");
            fail();
        } catch (NonFatalRemoteException expected) {
            assertNotNull(drive.findByPath(EMAIL, "/Docs/b.txt"));
        }
    }

    @Test
    public void remoteEntryCacheFollowsChangesMadeOnTheDrive() throws Exception {
        String docs = drive.createFolder(EMAIL, null, "Docs");
        drive.putFile(EMAIL, docs, "a.txt", "a".getBytes());
        DriveAccount account = new DriveAccount("ann-id", EMAIL);
        FolderPair pair = new FolderPair(account);
        pair.setRemoteFolder("/Docs");
        // The cache is opened for the registered folder pairs, so one pair on /Docs is set up
        // first.
        SyncFolderPairRegistry.setFolderPairs(Collections.singletonList(pair));
        SyncStateCompanion.getInstance().remoteEntryCacheEnabled = true;

        connection.openRemoteEntryCache(SyncMode.MANUAL_SYNC);
        assertEquals(Collections.singletonList("a.txt"), names(connection.listEntries("/Docs", false)));

        drive.putFile(EMAIL, docs, "b.txt", "b".getBytes());
        drive.trash(drive.findByPath(EMAIL, "/Docs/a.txt"));
        // The request count is taken after the changes on the DriveStandIn, so any listing request
        // would raise it.
        int requests = drive.requestCount();
        // The cached listing still shows a.txt after it was trashed and does not show b.txt,
        // proving nothing was fetched.
        assertEquals(Collections.singletonList("a.txt"), names(connection.listEntries("/Docs", false)));
        assertEquals("listing came from the cache", requests, drive.requestCount());

        // After a refresh, the same listing shows the change made on the DriveStandIn.
        connection.refreshRemoteEntryCache();
        assertEquals(Collections.singletonList("b.txt"), names(connection.listEntries("/Docs", false)));
        connection.closeRemoteEntryCache(SyncMode.MANUAL_SYNC);
    }

    @Test
    public void namesWithQuotesAndBackslashesAreEscapedInQueries() throws Exception {
        String docs = drive.createFolder(EMAIL, null, "Docs");
        // The Java literal holds one apostrophe and one backslash, both of which need escaping
        // inside a Drive query string.
        drive.putFile(EMAIL, docs, "it's a \\ b.txt", "x".getBytes());

        RemoteEntry found = connection.findEntry("/Docs/it's a \\ b.txt", false);

        assertEquals("it's a \\ b.txt", found.name);
    }

    @Test
    public void listingFollowsPageTokens() throws Exception {
        File tree = new File(dir, "tree");
        new File(tree, "Many").mkdirs();
        for (int i = 0; i < 1005; i++) {
            // Each file holds one byte; the (byte) cast wraps values above 127, which does not
            // matter here.
            Files.write(new File(tree, "Many/f" + i).toPath(), new byte[]{(byte) i});
        }
        drive.importTree(EMAIL, tree.toPath());

        // All 1005 entries must come back, so the listing has to follow page tokens when the
        // server splits the result into pages.
        assertEquals(1005, connection.listEntries("/Many", false).size());
    }

    @Test
    public void serverErrorsAreRetriedAndRateLimitsAreNot() throws Exception {
        drive.createFolder(EMAIL, null, "Docs");
        drive.failNext(1, 503, "backendError");
        // The 503 failure is retried, so the listing still returns the one Docs folder.
        assertEquals(1, connection.listEntries("/", false).size());

        // A rateLimitExceeded 403 is not retried; the call fails with a "Server too busy" message.
        drive.failNext(1, 403, "rateLimitExceeded");
        try {
            connection.listEntries("/", false);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Server too busy"));
        }
    }

    @Test
    public void uploadResumesAtTheOffsetTheServerHolds() throws Exception {
        String docs = drive.createFolder(EMAIL, null, "Docs");
        File local = new File(dir, "part.bin");
        byte[] data = new byte[3000];
        new Random(2).nextBytes(data);
        Files.write(local.toPath(), data);
        FileEntry file = new FileEntry(local.getPath());
        OkHttpClient http = new OkHttpClient();
        // Opens a resumable session by hand, as if an earlier upload had started and stopped.
        Response session = http.newCall(new Request.Builder()
                .url(drive.rootUrl() + "upload/drive/v3/files?uploadType=resumable")
                .header("Authorization", "Bearer standin-token:" + EMAIL)
                .post(RequestBody.create("{\"name\":\"part.bin\",\"parents\":[\"" + docs + "\"]}", MediaType.get("application/json")))
                .build()).execute();
        String uploadUrl = session.header("Location");
        // Sends bytes 0-999 of 3000, so the server holds the first 1000 bytes.
        http.newCall(new Request.Builder().url(uploadUrl)
                .header("Authorization", "Bearer standin-token:" + EMAIL)
                .header("Content-Range", "bytes 0-999/3000")
                .put(RequestBody.create(Arrays.copyOf(data, 1000))).build()).execute().close();
        // Saves the session URL and Docs folder id on the local file, where uploadFile looks for a
        // session to resume.
        JsonUtils.writeProperties(file, uploadUrl, docs, null);

        // The full content must arrive, so the upload has to continue from what the server holds
        // rather than restart from zero.
        connection.uploadFile(connection.findEntry("/Docs", true), file, null, null);

        assertArrayEquals(data, drive.read(drive.findByPath(EMAIL, "/Docs/part.bin")));
    }

    @Test
    public void uploadSessionsSavedForAnotherFileOrFolderAreReplaced() throws Exception {
        String docs = drive.createFolder(EMAIL, null, "Docs");
        String other = drive.createFolder(EMAIL, null, "Other");
        String elsewhere = drive.putFile(EMAIL, other, "x.bin", "old".getBytes());
        drive.putFile(EMAIL, docs, "a.bin", "old".getBytes());
        byte[] data = "new content".getBytes();
        FileEntry a = localFile("a.bin", data);
        FileEntry b = localFile("b.bin", data);
        // a gets a PATCH session for x.bin in Other, a different file from the /Docs/a.bin it will
        // update.
        JsonUtils.writeProperties(a, session("PATCH", "files/" + elsewhere, "{}", data.length), null, elsewhere);
        // b gets a POST session whose parent is Other rather than Docs.
        JsonUtils.writeProperties(b, session("POST", "files", "{\"name\":\"b.bin\",\"parents\":[\"" + other + "\"]}", data.length), other, null);
        RemoteEntry folder = connection.findEntry("/Docs", true);

        connection.uploadFile(folder, a, null, null);
        connection.uploadFile(folder, b, null, null);

        assertArrayEquals(data, drive.read(drive.findByPath(EMAIL, "/Docs/a.bin")));
        // x.bin must keep its old content, which proves a's saved session was not used.
        assertArrayEquals("old".getBytes(), drive.read(elsewhere));
        assertArrayEquals(data, drive.read(drive.findByPath(EMAIL, "/Docs/b.bin")));
        // b.bin must appear only in Docs, which proves b's saved session was replaced.
        assertNull(drive.findByPath(EMAIL, "/Other/b.bin"));
    }

    @Test
    public void largeUploadsThatLoseTheirConnectionAreRetriedInAFittingSessionAndCloseTheFile() throws Exception {
        drive.createFolder(EMAIL, null, "Docs");
        RemoteEntry folder = connection.findEntry("/Docs", true);
        // The first round creates big.bin, and the second overwrites it, so both new-file and
        // update sessions are covered.
        for (int round = 0; round < 2; round++) {     // a new file, then over the existing one
            // 25 MiB + 7 bytes, seeded per round so the two rounds' contents differ.
            byte[] data = new byte[25 * 1024 * 1024 + 7];
            new Random(round).nextBytes(data);
            FileEntry file = localFile("big.bin", data);
            boolean[] dropped = {false};

            connection.uploadFile(folder, file, null, new ProgressCallback(null, 1) {
                @Override
                public void onProgress(long bytesDone, long bytesTotal) {
                    // the second chunk's connection is lost once
                    if (bytesDone > 21 * 1024 * 1024 && !dropped[0]) {
                        dropped[0] = true;
                        drive.failNext(1, 0, "connection lost");
                    }
                }
            });

            // No descriptor may stay open on the local file after the upload, including after the
            // retried chunk.
            assertEquals(0, openHandles(file.file));
            assertTrue(dropped[0]);
            assertArrayEquals(data, drive.read(drive.findByPath(EMAIL, "/Docs/big.bin")));
        }
    }

    FileEntry localFile(String name, byte[] data) throws IOException {
        File local = new File(dir, name);
        Files.write(local.toPath(), data);
        return new FileEntry(local.getPath());
    }

    /** A resumable upload session opened on the stand-in, as the uploader opens one. */
    String session(String method, String path, String metadata, long length) throws IOException {
        // The upload length header and the JSON metadata body open the session, and
        // try-with-resources closes the response.
        try (Response session = new OkHttpClient().newCall(new Request.Builder()
                .url(drive.rootUrl() + "upload/drive/v3/" + path + "?uploadType=resumable")
                .header("Authorization", "Bearer standin-token:" + EMAIL)
                .header("X-Upload-Content-Length", String.valueOf(length))
                .method(method, RequestBody.create(metadata, MediaType.get("application/json")))
                .build()).execute()) {
            // The Location header holds the session URL that later chunks are sent to.
            return session.header("Location");
        }
    }

    /** How many of this process's file descriptors are open on the file (Linux). */
    static int openHandles(File file) throws IOException {
        // The link targets under /proc/self/fd are resolved paths, so the file's real path is used
        // to compare them.
        Path target = file.toPath().toRealPath();
        int count = 0;
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    // Each entry is a symbolic link to what the descriptor has open, so a match
                    // means one open handle on the file.
                    if (Files.readSymbolicLink(fd).equals(target)) count++;
                } catch (IOException closedMeanwhile) {
                    // the descriptor went away while listing
                }
            }
        }
        return count;
    }

    /**
     * Keeps only the entry names, in listing order, for the comparisons against one-element lists.
     */
    static List<String> names(List<RemoteEntry> entries) {
        List<String> names = new ArrayList<>();
        for (RemoteEntry entry : entries) {
            names.add(entry.name);
        }
        return names;
    }
}
