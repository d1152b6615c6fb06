package app.core;

/** The signed-in user as a lookup returns it. */
public final class UserInfo {
    /**
     * These are plain mutable fields; nothing here fills or checks them.
     */
    public String id;
    public String displayName;
    public String email;
}
