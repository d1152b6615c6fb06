package app.core;

/** A cache whose entries expire, timed by a ticker. */
public class ExpiringCache {
    /**
     * The time source used to decide when entries have expired.
     */
    final SystemTicker ticker;

    public ExpiringCache(SystemTicker ticker) {
        this.ticker = ticker;
    }
}
