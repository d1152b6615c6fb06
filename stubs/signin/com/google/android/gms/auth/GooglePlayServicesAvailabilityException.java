// Stand-in for Google Play services sign-in (play-services-auth): see GoogleAuthUtil.
package com.google.android.gms.auth;

import android.content.Intent;

/** Play services is missing or out of date. */
public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
