/*
 * Robolectric tests of the local folder chooser as the folder-pair editor opens it. Each test
 * starts the editor, clicks its local-folder field and builds a LocalDirChooser from the intent
 * the editor started. The static helpers listing and position are shared with
 * RemoteDirChooserTest. listing waits out the chooser's background fetch and returns its list
 * view. position finds an entry by its text. One test opens the chooser repeatedly. The other
 * walks from the storage-device list into folders, makes a new folder from the menu, picks it and
 * hands the result back to the editor.
 */
package com.cylenex.autosync.dirchooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cylenex.autosync.FreshProcess;
import com.cylenex.autosync.LaunchScreen;
import com.cylenex.autosync.databinding.StorageDeviceBinding;
import com.cylenex.autosync.folderpair.FolderPairEditActivity;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncFolderPairRegistry;
import com.cylenex.drivesync.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import app.core.AccountRegistry;
import app.core.DriveAccount;

@RunWith(RobolectricTestRunner.class)
public class LocalDirChooserTest {
    private Application app;
    /**
     * Set in setUp only after shared storage has been added. The tests create their folders under
     * it, and it is the path the device row shows.
     */
    private File sdcard;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LaunchScreen.addSharedStorage();
        sdcard = Environment.getExternalStorageDirectory();
        FreshProcess.reset();
        // AccountRegistry.accountList is reached through the class, so the list outlives each
        // test. tearDown clears it so accounts don't pile up from one test to the next.
        AccountRegistry.accountList.getAccounts().add(new DriveAccount("ann-id", "ann@example.com"));
    }

    @After
    public void tearDown() {
        AccountRegistry.accountList.getAccounts().clear();
    }

    /** Waits for the chooser's listing of its current folder, fetched in the background. */
    static ListView listing(DirChooserActivity chooser) throws InterruptedException {
        // The loop runs at most 3000 rounds of 10 ms, about 30 seconds, and stops once the
        // progress bar is no longer visible. Each round idles the main looper so results posted
        // from the background fetch run. On timeout it still returns the list, and the caller's
        // assertions then fail.
        for (int i = 0; i < 3000 && chooser.progressBar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return chooser.findViewById(R.id.dirListing);
    }

    static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares against String.valueOf of each adapter item, so it matches the item's
            // toString and returns the first index that matches.
            if (name.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                return i;
            }
        }
        // Fails the test with the missing name, so a call used only for its side effect, as in the
        // loop below, works as an assertion that the entry is listed.
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void everyOpeningFromTheEditorShowsTheListing() throws Exception {
        FolderPairEditActivity editor = Robolectric.buildActivity(FolderPairEditActivity.class,
                new Intent(app, FolderPairEditActivity.class)).setup().get();
        // Every round clicks the field again and builds a fresh chooser from the intent just
        // started. getNextStartedActivity takes that intent off the queue, so each round reads its
        // own.
        for (int i = 0; i < 10; i++) {
            editor.binding.localFolderInput.performClick();
            Intent started = shadowOf(editor).getNextStartedActivity();
            position(listing(Robolectric.buildActivity(LocalDirChooser.class, started).setup().get()), sdcard.getPath());
        }
    }

    @Test
    public void theEditorsLocalFolderIsBrowsedCreatedAndPicked() throws Exception {
        new File(sdcard, "DCIM").mkdirs();
        new File(sdcard, "Music").mkdirs();
        new File(sdcard, "alpha").mkdirs();
        // A plain file, which must not appear in the folder listing checked below.
        new File(sdcard, "notes.txt").createNewFile();
        new File(sdcard, "DCIM/abc").mkdirs();
        FolderPair paired = new FolderPair(AccountRegistry.accountList.getAccounts().get(0));
        // Saving Music as a stored pair's local folder is what makes its row read "Music
        // (paired)".
        paired.setLocalFolder(new File(sdcard, "Music").getPath());
        SyncFolderPairRegistry.saveFolderPair(paired);

        FolderPairEditActivity editor = Robolectric.buildActivity(FolderPairEditActivity.class,
                new Intent(app, FolderPairEditActivity.class)).setup().get();
        editor.binding.localFolderInput.performClick();
        Intent started = shadowOf(editor).getNextStartedActivity();
        LocalDirChooser chooser = Robolectric.buildActivity(LocalDirChooser.class, started).setup().get();

        // first the storage devices, then the folders of the one picked, paired ones marked
        ListView list = listing(chooser);
        // On the storage-device list no folder is open yet, so select stays disabled.
        assertTrue(((TextView) chooser.findViewById(R.id.select)).isEnabled() == false);
        View device = list.getAdapter().getView(position(list, sdcard.getPath()), null, list);
        // getView is passed no recycled view, so it inflates a row; the row keeps its data binding
        // as a tag under R.id.dataBinding.
        StorageDeviceBinding deviceRow = (StorageDeviceBinding) device.getTag(R.id.dataBinding);
        assertEquals("Internal storage", deviceRow.nameLabel.getText().toString());
        assertEquals(sdcard.getPath(), deviceRow.detailLabel.getText().toString());
        shadowOf(list).performItemClick(position(list, sdcard.getPath()));
        list = listing(chooser);
        // folders only, ".." first, then by name whatever the case
        assertEquals(Arrays.asList("..", "alpha", "DCIM", "Music"), chooser.viewModel.entryCache.get(sdcard.getPath()));
        TextView music = (TextView) list.getAdapter().getView(position(list, "Music"), null, list);
        assertEquals("Music (paired)", music.getText().toString());
        shadowOf(list).performItemClick(position(list, "DCIM"));
        list = listing(chooser);

        // a new folder, made from the menu, opens at once
        shadowOf(chooser).clickMenuItem(R.id.dirChooserNewDir);
        // Idling lets the menu action run and show its name dialog before the dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inputText)).setText("Trips");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        listing(chooser);
        File trips = new File(sdcard, "DCIM/Trips");
        assertTrue(trips.isDirectory());
        assertEquals(trips.getPath(), ((TextView) chooser.findViewById(R.id.currentDir)).getText().toString());
        // The cached DCIM listing now also holds Trips, sorted after abc.
        assertEquals(Arrays.asList("..", "abc", "Trips"), chooser.viewModel.entryCache.get(new File(sdcard, "DCIM").getPath()));

        chooser.findViewById(R.id.select).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // Delivers the chooser's result intent to the editor, as the framework would on return.
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals(trips.getPath(), editor.viewModel.getFolderPair().getLocalFolder());
        assertEquals(trips.getPath(), editor.binding.localFolderInput.getText().toString());
        assertEquals(View.GONE, editor.binding.duplicateWarning.getVisibility());
    }
}
