/*
 * Wraps a java.io.File and keeps the path string as given. Every operation goes through file;
 * documentFile is only stored. Several methods come in pairs under two names with the same result.
 * The static cache is shared by all threads and instances.
 */
package app.core;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A local file or folder, by its path. */
public final class FileEntry {
    /**
     * May differ from file.getPath(): File normalises its path, so with "/sdcard/x/" this keeps
     * the slash while file gives "/sdcard/x".
     */
    public final String path;
    public final File file;
    /** The item through Android's storage access framework, for SD-card folders; null for plain files. */
    public final DocumentFile documentFile;

    /** Entries looked up during one folder pair's pass; cleared before and after it. */
    public static final Map<String, FileEntry> cache = new ConcurrentHashMap<>();

    public FileEntry(String path) {
        this(new File(path), path);
    }

    public FileEntry(File file) {
        // Here path is the file's normalised path.
        this(file, file.getPath());
    }

    public FileEntry(File file, String path) {
        this.path = path;
        this.file = file;
        this.documentFile = null;
    }

    public FileEntry(String path, DocumentFile documentFile) {
        this.path = path;
        // The File is built from path, so File methods act on that path, not through the document.
        this.file = new File(path);
        this.documentFile = documentFile;
    }

    public String name() {
        return file.getName();
    }

    public String parentPath() {
        // Null when the path has no parent, such as a bare name.
        return file.getParent();
    }

    public long length() {
        // File.length gives 0 for a missing file.
        return file.length();
    }

    public boolean canRead() {
        return file.canRead();
    }

    public boolean delete() {
        // Returns false rather than throwing, for example for a non-empty folder.
        return file.delete();
    }

    public boolean mkdirs() {
        return file.mkdirs();
    }

    public boolean createNewFile() throws IOException {
        return file.createNewFile();
    }

    public boolean renameTo(String newPath) {
        // Returns false on failure; File.renameTo may fail across file systems.
        return file.renameTo(new File(newPath));
    }

    /** The folder's children, or null when it can't be listed. */
    public FileEntry[] listFiles(FilenameFilter filter) {
        File[] files = file.listFiles(filter);
        // File.listFiles gives null when this is not a folder or an I/O error occurs.
        if (files == null) {
            return null;
        }
        FileEntry[] entries = new FileEntry[files.length];
        for (int i = 0; i < files.length; i++) {
            // Children get file.getPath() as their path and no documentFile.
            entries[i] = new FileEntry(files[i]);
        }
        return entries;
    }

    public InputStream openInputStream() throws IOException {
        return new FileInputStream(file);
    }

    public OutputStream openOutputStream() throws IOException {
        // FileOutputStream truncates an existing file; the caller must close it.
        return new FileOutputStream(file);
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
