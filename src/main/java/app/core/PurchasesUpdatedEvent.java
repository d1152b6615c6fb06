package app.core;

/** Posted when purchases or product details came in from Play. */
public final class PurchasesUpdatedEvent {
    /**
     * The int argument is ignored, so every event is alike.
     */
    public PurchasesUpdatedEvent(int unused) {
    }
}
