package com.cylenex.autosync.sync;

import java.util.ArrayList;

/** The configured folder pairs. */
public final class SyncFolderPairRegistry {
    private static final ArrayList folderPairs = new ArrayList();

    private SyncFolderPairRegistry() {
    }

    public static ArrayList getFolderPairs() {
        return folderPairs;
    }
}
