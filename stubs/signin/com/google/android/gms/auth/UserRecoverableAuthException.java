// Stand-in for Google Play services sign-in (play-services-auth): see GoogleAuthUtil.
package com.google.android.gms.auth;

import android.content.Intent;

/** A token needs the user first, through the screen the intent starts. */
public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
