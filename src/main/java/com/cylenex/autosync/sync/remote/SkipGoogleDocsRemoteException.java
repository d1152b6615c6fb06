package com.cylenex.autosync.sync.remote;

/** The Drive item is a Google document or shortcut, which has no bytes to download; it is skipped. */
public class SkipGoogleDocsRemoteException extends NonFatalRemoteException {
    /**
     * The fixed message for the usual case; the other constructor takes a specific one.
     */
    public SkipGoogleDocsRemoteException() {
        super("Google Docs files are not downloaded");
    }

    public SkipGoogleDocsRemoteException(String message) {
        super(message);
    }
}
