package app.core;

/** What one account card shows: the account, its icon and colour, and the list that holds it. */
public final class AccountItem {
    public final Object activity;
    public final Object account;
    public final int iconRes;
    /**
     * An ARGB colour int, such as the adapter's 0xFF1A73E8; its top byte FF makes it fully opaque.
     */
    public final int tintColor;

    public AccountItem(Object activity, Object account, int iconRes, int tintColor) {
        this.activity = activity;
        this.account = account;
        this.iconRes = iconRes;
        this.tintColor = tintColor;
    }
}
