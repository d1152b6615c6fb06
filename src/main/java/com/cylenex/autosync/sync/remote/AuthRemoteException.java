package com.cylenex.autosync.sync.remote;

/** The cloud no longer accepts the account's credentials. */
public class AuthRemoteException extends RemoteException {
    /**
     * Both a message and a cause are required; there is no message-only form.
     */
    public AuthRemoteException(String message, Throwable cause) {
        super(message, cause);
    }
}
