package com.cylenex.autosync.sync.remote;

/** The local file changed while it was uploaded; the upload was given up. */
public final class FileChangedDuringUploadRemoteException extends NonFatalRemoteException {
    /**
     * A non-fatal failure: the pass gives up this file and goes on with the others.
     */
    public FileChangedDuringUploadRemoteException(String message) {
        super(message);
    }

    public FileChangedDuringUploadRemoteException(String message, Throwable cause) {
        super(message, cause);
    }
}
