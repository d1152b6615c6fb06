package app.core;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The folder chooser's state: the folder shown and the listings fetched so far, by folder. */
public final class DirChooserViewModel extends ViewModel {
    public String currentDir = "";
    public boolean currentDirExists = true;
    public String defaultNewFolderName;
    /**
     * Kept in the ViewModel so fetched listings survive a configuration change. The cache is keyed
     * by folder path.
     */
    public HashMap<String, List<Object>> entryCache = new HashMap<>();
    public List<Object> currentListing;
    /** The paired folders, as the remote chooser collects them for the account shown. */
    public ArrayList<String> existingPaths;

    /** The folder shown, as the remote chooser names it. */
    public String getCurrentPath() {
        return currentDir;
    }

    /**
     * Both accessor names share currentDir, so setting one changes what the other returns.
     */
    public void setCurrentPath(String path) {
        currentDir = path;
    }

    /** The listings fetched so far, as the remote chooser names them. */
    public HashMap<String, List<Object>> getListingCache() {
        return entryCache;
    }
}
