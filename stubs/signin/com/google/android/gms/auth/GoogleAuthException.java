// Stand-in for Google Play services sign-in (play-services-auth): see GoogleAuthUtil.
package com.google.android.gms.auth;

/** A token could not be had. */
public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
