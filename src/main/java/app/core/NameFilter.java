package app.core;

import java.io.File;
import java.io.FilenameFilter;

/** Picks a database's files: the database itself and its journal, WAL and shared-memory files. */
public final class NameFilter implements FilenameFilter {
    private final String databaseName;

    public NameFilter(String databaseName, int unused) {
        this.databaseName = databaseName;
    }

    @Override
    public boolean accept(File dir, String name) {
        // A prefix match: "app.db" takes "app.db-wal" and "app.db-journal", and also any other
        // name starting "app.db".
        return name.startsWith(databaseName);
    }
}
