package app.core;

/** Posted when the cloud no longer accepts an account's sign-in. */
public final class AccountLoggedOutEvent {
    /**
     * The account whose sign-in the cloud refused.
     */
    public final RemoteAccount account;

    public AccountLoggedOutEvent(RemoteAccount account) {
        this.account = account;
    }
}
