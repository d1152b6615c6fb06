package app.core;

import java.util.ArrayList;

/** The connected cloud accounts. */
public final class AccountList {
    private final ArrayList accounts = new ArrayList();

    public ArrayList getAccounts() {
        return accounts;
    }
}
