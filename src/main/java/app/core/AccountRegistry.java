package app.core;

/** The app's one list of connected cloud accounts. */
public final class AccountRegistry {
    /**
     * Created when the class loads, and every caller shares this one list.
     */
    public static final AccountList accountList = new AccountList();

    private AccountRegistry() {
    }
}
