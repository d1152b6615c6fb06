package app.core;

import java.util.HashMap;

/** Entries met while walking the drive's folders, by path regardless of letter case. */
public final class EntryCache {
    private final HashMap<String, RemoteEntry> entries = new HashMap<>();

    /**
     * The cache always starts holding the root entry, with the drive's root id.
     */
    public EntryCache(String rootId) {
        RemoteEntry root = VirtualFolders.instance.getRootEntry();
        root.id = rootId;
        put(root);
    }

    public RemoteEntry get(String path) {
        return entries.get(PathJoiner.normalize(path));
    }

    public void remove(String path) {
        entries.remove(PathJoiner.normalize(path));
    }

    public void put(RemoteEntry entry) {
        // An entry whose path normalizes the same way replaces the earlier one.
        entries.put(PathJoiner.normalize(entry.getPath()), entry);
    }
}
