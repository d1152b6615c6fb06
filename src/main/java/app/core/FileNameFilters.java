package app.core;

import java.io.File;
import java.io.FilenameFilter;

/** Name filters for folder listings; kind 2: the sync's temporary files (".#name.tmp", chunks). */
public final class FileNameFilters implements FilenameFilter {
    private final int kind;

    public FileNameFilters(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean accept(File dir, String name) {
        // Kind 2 keeps names that start with ".#"; every other kind accepts nothing.
        return kind == 2 && name.startsWith(".#");
    }
}
