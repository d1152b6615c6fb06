package app.core;

import java.io.File;

import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncFolderPairRegistry;

import java.io.IOException;

/** Values that several screens share. */
public final class PreferenceUtils {
    /** How many folder pairs a restricted install may still add. */
    public static long counter;
    /** When the app lock was last passed, or the unlocked app last left a screen. */
    public static long lastUnlockTime;

    private PreferenceUtils() {
    }

    /** How many folder pairs are enabled. */
    public static int activeCount() {
        // Counts enabled pairs only; disabled pairs are still listed but are not counted.
        int count = 0;
        for (FolderPair pair : SyncFolderPairRegistry.getFolderPairs()) {
            if (pair.isEnabled()) {
                count++;
            }
        }
        return count;
    }

    /** Makes an empty file; false when the file system refuses it (such as for its name). */
    public static boolean createFile(FileEntry file) {
        try {
            // An IOException is reported as false instead of being thrown.
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /** The tops of the removable cards, one of which the granted SD card tree should be. */
    public static Iterable<String> possibleSdCardPaths() {
        return AppSettings.getInstance().getMap().keySet();
    }

    /** The SD card folder the user granted access to, or null. */
    public static String getSavedPath() {
        // Null until the user has granted a folder.
        return AppSettings.getInstance().prefs.getString("PREF_SD_CARD_PATH", null);
    }

    /** Whether files can be made in the folder. */
    public static boolean isWritable(String folder) {
        File dir = new File(folder);
        // False for a missing path or a plain file, as well as for a folder that can't be written.
        return dir.isDirectory() && dir.canWrite();
    }
}
