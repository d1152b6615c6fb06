package app.core;

/** What a quota view shows (StorageQuotaBinding's variable): the account, and whether its divider is hidden. */
public final class QuotaViewData {
    public final RemoteAccount account;
    /**
     * Holds the view that shows this data, alongside the account.
     */
    public final QuotaView quotaView;
    public final boolean hideDivider;

    public QuotaViewData(RemoteAccount account, QuotaView quotaView, boolean hideDivider) {
        this.account = account;
        this.quotaView = quotaView;
        this.hideDivider = hideDivider;
    }
}
