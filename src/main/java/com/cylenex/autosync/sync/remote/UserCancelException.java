package com.cylenex.autosync.sync.remote;

/** The user cancelled the running sync. */
public class UserCancelException extends RemoteException {
    /**
     * This extends RemoteException directly, not the per-item non-fatal kind.
     */
    public UserCancelException(String message) {
        super(message);
    }
}
