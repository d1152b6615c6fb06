// Stand-in for Google Play services sign-in (play-services-auth), which can't run here: it hands
// out a token for a Google account on the device, which the Drive stand-in (stubs/drive) accepts.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/** Gives OAuth tokens for the device's Google accounts (type "com.google"). */
public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    /** What every token starts with; the rest is the account's e-mail. */
    public static final String TOKEN_PREFIX = "standin-token:";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        return getToken(context, new Account(accountName, GOOGLE_ACCOUNT_TYPE), scope);
    }

    /**
     * Unlike the real library, no server is asked and the scope is ignored.
     */
    public static String getToken(Context context, Account account, String scope) throws GoogleAuthException {
        for (Account known : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (known.name.equalsIgnoreCase(account.name)) {
                return TOKEN_PREFIX + known.name.toLowerCase();
            }
        }
        throw new GoogleAuthException("BadUsername");
    }

    /** Tokens are not cached here, so there is nothing to clear. */
    public static void clearToken(Context context, String token) {
    }
}
