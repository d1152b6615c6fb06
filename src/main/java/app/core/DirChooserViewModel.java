package app.core;

import androidx.lifecycle.ViewModel;

import java.util.HashMap;
import java.util.List;

/** The folder chooser's state: the folder shown and the listings fetched so far, by folder. */
public final class DirChooserViewModel extends ViewModel {
    public String currentDir = "";
    public boolean currentDirExists = true;
    public String defaultNewFolderName;
    public final HashMap<String, List<Object>> entryCache = new HashMap<>();
}
