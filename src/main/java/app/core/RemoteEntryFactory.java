/*
 * Copies a Drive API file's metadata into a RemoteEntry under the given parent path. Values the
 * file leaves absent become defaults.
 */
package app.core;

import com.google.api.services.drive.model.File;

/** Makes the app's entry for a file that Drive listed. */
public final class RemoteEntryFactory {
    private static final String FOLDER_TYPE = "application/vnd.google-apps.folder";

    private RemoteEntryFactory() {
    }

    public static RemoteEntry create(String parentPath, File file) {
        RemoteEntry entry = new RemoteEntry();
        entry.id = file.getId();
        entry.parentPath = parentPath;
        entry.name = file.getName();
        // A missing size becomes 0, as does a missing modified time below, and a missing ownedByMe
        // becomes false.
        entry.size = file.getSize() != null ? file.getSize() : 0L;
        entry.contentHash = file.getMd5Checksum();
        entry.mimeType = file.getMimeType();
        // Only Drive's folder MIME type marks a folder; a null MIME type gives false.
        entry.isFolder = FOLDER_TYPE.equals(file.getMimeType());
        entry.ownedByMe = Boolean.TRUE.equals(file.getOwnedByMe());
        entry.modifiedTime = file.getModifiedTime() != null ? file.getModifiedTime().getValue() : 0L;
        entry.webContentLink = file.getWebContentLink();
        return entry;
    }
}
