package com.cylenex.autosync.sync.remote;

/** A cloud call failed for this one item; the pass goes on with the others. */
public class NonFatalRemoteException extends RemoteException {
    public NonFatalRemoteException(String message) {
        super(message);
    }

    /**
     * This goes through RemoteException(Throwable), so the cause's message becomes this one's, and
     * a null cause throws.
     */
    public NonFatalRemoteException(Throwable cause) {
        super(cause);
    }

    public NonFatalRemoteException(String message, Throwable cause) {
        super(message, cause);
    }
}
