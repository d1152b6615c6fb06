/*
 * Base of the cloud-call exceptions; the cause-only constructor copies the cause's message into
 * the exception.
 */
package com.cylenex.autosync.sync.remote;

/** A cloud call failed. */
public class RemoteException extends Exception {
    public RemoteException(String message) {
        super(message);
    }

    public RemoteException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public RemoteException(String message, Throwable cause) {
        super(message, cause);
    }
}
