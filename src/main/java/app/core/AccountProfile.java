package app.core;

/** The user's id and the name shown for the account. */
public final class AccountProfile {
    /**
     * Plain mutable fields. Both stay null until set.
     */
    public String userId;
    public String userName;
}
