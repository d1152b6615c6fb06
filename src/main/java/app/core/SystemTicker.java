package app.core;

/** The system clock, as the time source for ExpiringCache. */
public final class SystemTicker {
    /**
     * The only instance: the constructor is private.
     */
    public static final SystemTicker INSTANCE = new SystemTicker();

    private SystemTicker() {
    }
}
