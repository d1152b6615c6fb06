package com.cylenex.drive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.preference.PreferenceManager;

import com.cylenex.autosync.FreshProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.DriveAccount;
import app.core.FileEntry;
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
        dir = Files.createTempDirectory("drive").toFile();
        drive = new DriveStandIn(new File(dir, "server").toPath()).start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_DRIVE_ROOT_URL", drive.rootUrl()).commit();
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

        ArrayList<RemoteEntry> top = connection.listEntries("/", false);
        assertEquals(1, top.size());
        assertEquals("/Docs", top.get(0).getPath());
        ArrayList<RemoteEntry> inDocs = connection.listEntries("/Docs", false);
        assertEquals("a.txt", inDocs.get(0).name);
        assertEquals(5, inDocs.get(0).size);

        RemoteEntry created = connection.createFolder("/Docs/New/Deeper");
        assertEquals("/Docs/New/Deeper", created.getPath());
        assertNotNull(drive.findByPath(EMAIL, "/Docs/New/Deeper"));

        File local = new File(dir, "big.bin");
        byte[] data = new byte[25 * 1024 * 1024 + 123];
        new Random(1).nextBytes(data);
        Files.write(local.toPath(), data);
        RemoteEntry uploaded = connection.uploadFile(created, new FileEntry(local.getPath()), null, null);
        assertEquals(data.length, uploaded.size);
        assertArrayEquals(data, drive.read(drive.findByPath(EMAIL, "/Docs/New/Deeper/big.bin")));

        connection.deleteFile("/Docs/a.txt");
        assertNull(drive.findByPath(EMAIL, "/Docs/a.txt"));
    }
}
