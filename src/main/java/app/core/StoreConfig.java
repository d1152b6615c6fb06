package app.core;

/** The event store's settings that loading a batch reads. */
public final class StoreConfig {
    /** The transport runtime's default batch size. */
    public static final StoreConfig DEFAULT = new StoreConfig(200);

    /**
     * Rows read per batch; DEFAULT uses 200.
     */
    public final int loadBatchSize;

    public StoreConfig(int loadBatchSize) {
        this.loadBatchSize = loadBatchSize;
    }
}
