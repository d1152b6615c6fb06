package app.core;

import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;

/** Storage Access Framework document trees. */
public final class StorageUris {
    private StorageUris() {
    }

    /**
     * Whether the tree is the whole volume mounted at the path: the external storage provider
     * names a card's top "VOLUME-ID:" after the folder it is mounted on, /storage/VOLUME-ID.
     */
    public static boolean matchesTree(String path, Uri treeUri) {
        // isTreeUri comes first because getTreeDocumentId throws on a non-tree URI. Example:
        // /storage/1A2B-3C4D matches the tree id "1A2B-3C4D:".
        return DocumentsContract.isTreeUri(treeUri)
                && (new File(path).getName() + ":").equals(DocumentsContract.getTreeDocumentId(treeUri));
    }
}
