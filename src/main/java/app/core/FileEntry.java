package app.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A local file or folder, by its path. */
public final class FileEntry {
    public final String path;
    private final File file;

    public FileEntry(String path) {
        this.path = path;
        this.file = new File(path);
    }

    public String getName() {
        return file.getName();
    }

    public String getParentPath() {
        return file.getParent();
    }

    public long getSize() {
        return file.length();
    }

    public long getModifiedTime() {
        return file.lastModified();
    }

    public String getPath() {
        return path;
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean isReadable() {
        return file.canRead();
    }

    public boolean isFile() {
        return file.isFile();
    }

    public InputStream openStream() throws IOException {
        return new FileInputStream(file);
    }
}
